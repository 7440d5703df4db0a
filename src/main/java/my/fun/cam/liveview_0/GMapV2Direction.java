package my.fun.cam.liveview_0;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// reads a route out of a Directions XML reply (DirectionsResponse/route/leg/step)
public class GMapV2Direction {

	// the route's points in order: per step its start, the points of its encoded polyline, its end
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(location(child(step, "start_location")));
			Element polyline = child(step, "polyline");
			if (polyline != null) {
				points.addAll(decodePoly(child(polyline, "points").getTextContent()));
			}
			points.add(location(child(step, "end_location")));
		}
		return points;
	}

	// the whole trip's duration as the service words it ("25 mins"); "" without a route
	public String getDurationText(Document doc) {
		NodeList legs = doc.getElementsByTagName("leg");
		if (legs.getLength() == 0) {
			return "";
		}
		Element duration = child((Element) legs.item(0), "duration");
		return duration == null ? "" : child(duration, "text").getTextContent();
	}

	private Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	private LatLng location(Element loc) {
		return new LatLng(Double.parseDouble(child(loc, "lat").getTextContent().trim()),
				Double.parseDouble(child(loc, "lng").getTextContent().trim()));
	}

	// the encoded polyline format: per point the latitude and longitude change in 1e-5 degrees,
	// zigzag-signed, in 5-bit groups offset by 63, low group first, 0x20 marking more groups
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
