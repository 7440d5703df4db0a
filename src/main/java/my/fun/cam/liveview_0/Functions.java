package my.fun.cam.liveview_0;

// helper object that AccountLanCameraListActivity holds; none of its members is used
public class Functions {
}
