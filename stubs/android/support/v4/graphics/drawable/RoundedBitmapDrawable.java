// Stand-in for the support library's RoundedBitmapDrawable, written from this app's
// calls: a bitmap drawable; setCircular(true) makes it draw as a circle.
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class RoundedBitmapDrawable extends BitmapDrawable {

	private boolean circular;

	RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setCircular(boolean circular) {
		this.circular = circular;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!circular) {
			super.draw(canvas);
			return;
		}
		Rect bounds = getBounds();
		Path circle = new Path();
		circle.addCircle(bounds.exactCenterX(), bounds.exactCenterY(),
				Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.draw(canvas);
		canvas.restore();
	}
}
