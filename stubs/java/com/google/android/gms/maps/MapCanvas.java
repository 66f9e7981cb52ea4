// Stand-in for Google Play services maps: the plain view a MapFragment shows. It draws the map's
// areas, lines and markers in Web Mercator around the camera target, with no map tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

final class MapCanvas extends View {
    final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapCanvas(Context context) {
        super(context);
    }

    /** Web Mercator pixel position of a point at the camera's zoom. */
    private double[] world(LatLng p) {
        double size = 256 * Math.pow(2, map.camera.zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    /** Screen position, with the camera target in the middle of the view. */
    private PointF project(LatLng p) {
        double[] pt = world(p);
        double[] centre = world(map.camera.target);
        return new PointF((float) (pt[0] - centre[0] + getWidth() / 2.0), (float) (pt[1] - centre[1] + getHeight() / 2.0));
    }

    private Path path(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF pt = project(points.get(i));
            if (i == 0) path.moveTo(pt.x, pt.y); else path.lineTo(pt.x, pt.y);
        }
        if (close) path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every map type other than normal gets the same plain fill here, where Google Maps draws
        // satellite, terrain or hybrid imagery.
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_NORMAL ? 0xfff2efe9 : 0xff4a6741);
        for (Polygon area : map.polygons) {
            if (!area.isVisible()) continue;
            Path path = path(area.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(area.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(area.getStrokeColor());
            paint.setStrokeWidth(area.getStrokeWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            if (!line.isVisible()) continue;
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path(line.getPoints(), false), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            // A marker without a position is skipped here; Google Maps will not add one.
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            PointF pt = project(marker.getPosition());
            Bitmap image = marker.getIcon().getBitmap(getResources());
            if (image != null) {
                canvas.save();
                canvas.rotate(marker.getRotation(), pt.x, pt.y);
                // The image is centred on the point and turned about its centre, where Google Maps
                // anchors a marker at its bottom centre by default.
                canvas.drawBitmap(image, pt.x - image.getWidth() / 2f, pt.y - image.getHeight() / 2f, paint);
                canvas.restore();
            } else {
                paint.setColor(Color.HSVToColor(new float[]{marker.getIcon().getHue(), 1f, 1f}));
                canvas.drawCircle(pt.x, pt.y, 12, paint);
            }
        }
    }
}
