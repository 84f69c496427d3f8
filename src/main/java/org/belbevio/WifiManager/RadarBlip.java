/*
 * One radar marker with start, end and current values for position, scale and half sizes.
 * updateAnimation moves each current value from start to end over 1000 ms for every animFlags bit
 * set, then copies end into start and clears the bit. A new marker begins with only the fade-in
 * bit set and equal start and end values.
 */
package org.belbevio.WifiManager;

import android.graphics.RectF;

public class RadarBlip {
	float textWidth;
	
	float startX, startY;
	float endX, endY;
	float x, y;
	
	float startHalfWidth, startHalfHeight;
	float endHalfWidth, endHalfHeight;
	float halfWidth, halfHeight;
	
	int startScale;
	int endScale;
	float scale;
	
	int colorIndex;
	
	int barLevel;
	int alpha;

	// Animation flags: 1 = fade in, 2 = position and scale, 8 = size
	int animFlags;

	long fadeStart;
	long moveStart;
	long resizeStart;
	
	RadarBlip(float textWidth, float x, float y, float halfWidth, float halfHeight, int colorIndex, int scale) {
		this.animFlags = 1;
		this.textWidth = textWidth;
		this.colorIndex = colorIndex;
		
		this.startHalfWidth = halfWidth;
		this.startHalfHeight = halfHeight;
		this.endHalfWidth = halfWidth;
		this.endHalfHeight = halfHeight;
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
		
		this.startX = x;
		this.startY = y;
		this.endX = x;
		this.endY = y;
		this.x = x;
		this.y = y;
		
		this.startScale = scale;
		this.endScale = scale;
		this.scale = scale;
	}
	
	/**
	 * Returns true if any bit was set on entry, including on the call that finishes and clears it,
	 * and false only once no animation remains. The start times are read here but never set.
	 */
	boolean updateAnimation(final long now, final int level) {
		boolean isActive = false;
		
		if ((this.animFlags & 1) != 0) {
			if (this.fadeStart + 1000L <= now) {
				this.animFlags &= ~1;
				this.barLevel = level;
				this.alpha = 255;
			}
			else {
				// With level 80 and 500 ms elapsed, barLevel is 40 and alpha is 127; multiplying
				// before dividing keeps the long arithmetic from truncating to zero.
				this.barLevel = (int)(level * (now - this.fadeStart) / 1000L);
				if (this.barLevel > level) {
					this.barLevel = level;
				}
				this.alpha = (int)(255 * (now - this.fadeStart) / 1000L);
				if (this.alpha > 255) {
					this.alpha = 255;
				}
			}
			
			isActive = true;
		}
		
		if ((this.animFlags & 2) != 0) {
			if (this.moveStart + 1000L <= now) {
				this.animFlags &= ~2;
				this.startX = this.endX;
				this.startY = this.endY;
				this.x = this.endX;
				this.y = this.endY;
				this.startScale = this.endScale;
				this.scale = this.endScale;
			}
			else {
				// 250 ms into a move of x from 0 to 100 gives 25; scale is interpolated as a float
				// between its integer ends.
				float t = (now - this.moveStart) / 1000.0f;
				if (t >= 1.0f) {
					t = 1.0f;
				}
				this.x = this.startX + t * (this.endX - this.startX);
				this.y = this.startY + t * (this.endY - this.startY);
				this.scale = this.startScale + t * (this.endScale - this.startScale);
			}
			
			isActive = true;
		}
		
		if ((this.animFlags & 8) != 0) {
			if (this.resizeStart + 1000L <= now) {
				this.animFlags &= ~8;
				this.startHalfWidth = this.endHalfWidth;
				this.startHalfHeight = this.endHalfHeight;
				this.halfWidth = this.endHalfWidth;
				this.halfHeight = this.endHalfHeight;
			}
			else {
				float t = (now - this.resizeStart) / 1000.0f;
				if (t >= 1.0f) {
					t = 1.0f;
				}
				this.halfWidth = this.startHalfWidth + t * (this.endHalfWidth - this.startHalfWidth);
				this.halfHeight = this.startHalfHeight + t * (this.endHalfHeight - this.startHalfHeight);
			}
			
			isActive = true;
		}
		return isActive;
	}
	
	float getLeft() {
		return this.x - 0.8666667f * this.halfWidth;
	}
	
	float getBottom() {
		// Only this edge uses the current scale; getLeft and getBounds ignore it.
		return this.y + 0.7777778f * this.halfHeight * this.scale;
	}
	
	RectF getBounds() {
		// We approximate the expanse covered by the icon with just a bounding box.
		return new RectF(
					this.x - this.halfWidth, this.y - this.halfHeight,
					this.x + this.halfWidth, this.y + this.halfHeight);
	}
}
