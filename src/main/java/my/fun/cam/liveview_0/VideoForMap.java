package my.fun.cam.liveview_0;

import android.app.Activity;

// the video player that plays a camera's record (ValtaBexApplication.recordPlay) for the camera in its extras
public class VideoForMap extends Activity {
}
