/*
 * Draws a radar view with one horizontal row per channel and one oval per live access point, sized
 * by signal level and labelled with its SSID and, optionally, its level in dBm. setSettings and
 * setNetworkInformation only store state. onDraw groups the live items by channel row through
 * ChannelTable and lays out staggered ovals, creating or retargeting each item's RadarBlip. It
 * then draws ovals, connector lines and text in three passes. Paints are built once, on the first
 * draw, and onDraw keeps posting redraws while any blip still reports animation.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nweo.enis.fxmd.R;

public class ScanRadarView extends View {
	private static final boolean PROFILE = false;

	/**
	 * Levels at or below -85 map to scale 2 and levels at or above -55 map to scale 5;
	 * calculateOvalSize rounds the levels in between to steps of 5.
	 */
	private static final float OVAL_MIN_SCALE = 2.0f;
	private static final float OVAL_MAX_SCALE = 5.0f;
	private static final int OVAL_MIN_LEVEL = -85;
	private static final int OVAL_MAX_LEVEL = -55;
	private static final float OVAL_LEVEL_STEP = 5;

	private static final int FADE_IN_DURATION_MS = 1000;
	private static final int RESIZE_DURATION_MS = 1000;
	private static final int MOVE_DURATION_MS = 1000;

	/**
	 * These colors have no alpha byte; createPaintObjects masks every blob color to its RGB bits
	 * and ORs in mBlobAlpha.
	 */
	private static final int gDefaultBlobColors[] = { 0x3366CC, 0x669900, 0xFF9900, 0xCC0000 };

	/**
	 * mMaxChannel is replaced by settings.channelRangeTwoFour, and 5 GHz rows come from
	 * ChannelTable on top of this range.
	 */
	private int mMinChannel = 1, mMaxChannel = 12;
	private APList mAPSnapshot = null;
	private APState mAPState;

	private AppSettings mSettings;

	/**
	 * Guards the one-time paint creation, so the paints keep whatever mBlobColors and mBlobAlpha
	 * held at the first draw.
	 */
	private boolean mCreated = false;
	private Paint mPaintHorzLines;
	private Paint mPaintChannelText, mPaintNetName, mPaintNetDbm, mPaintNetConnected;
	private int mTextColor;
	private int mBlobColors[];
	/**
	 * These arrays run parallel to mBlobColors, and a blip's colorIndex modulo their length picks
	 * the entry.
	 */
	private Paint mPaintSolid[], mPaintCheckered[], mPaintBright[];
	/**
	 * Only the top byte is meant as alpha, but the whole int is ORed into the blob colors.
	 */
	private int mBlobAlpha;
	/**
	 * Holds the connected SSID as of the last onDraw, and updateWifiState compares against it.
	 */
	private String mCurrentSSID;

	private int mNextColorIndex;

	public ScanRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceStyleables.WifiTheme);

		mTextColor = typedArray.getColor(ResourceStyleables.WifiTheme_radar_text, Color.BLACK);
		// The alpha attribute is read as a color; the default 0x80000000 gives the blobs about
		// half opacity.
		mBlobAlpha = typedArray.getColor(ResourceStyleables.WifiTheme_radar_alpha, 0x80000000);

		int colorResId = typedArray.getResourceId(ResourceStyleables.WifiTheme_radar_blobs, 0);

		typedArray.recycle();

		if (colorResId != 0) {
			/*
			 * Resource arrays can't be loaded in edit mode
			 */
			if (!isInEditMode()) {
				mBlobColors = context.getResources().getIntArray(colorResId);
			}
		}

		// The defaults apply when no resource is set, in edit mode, or when the array is empty.
		if (mBlobColors == null || mBlobColors.length == 0) {
			mBlobColors = gDefaultBlobColors;
		}

		/*
		 * Set content description
		 */
		setContentDescription(context.getString(R.string.menu_radar));
	}

	public void setSettings(AppSettings settings) {
		mSettings = settings;
		// The measured height depends on the channel count, hence the new layout pass.
		mMaxChannel = settings.channelRangeTwoFour;
		requestLayout();
	}

	/*
	 * Update
	 */
	public void setNetworkInformation(APState apState, APList apList) {
		// No invalidate happens here; the new data appears on the next draw.
		mAPState = apState;
		mAPSnapshot = apList;
	}

	public void updateWifiState(APState apState) {
		// A redraw happens only when the connected SSID changed since the last draw, including a
		// change between none and some.
		if (isNewSSID(getCurrentSSID(apState))) {
			invalidate();
		}
	}

	/*
	 * onMeasure()
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec.UNSPECIFIED is 0, so only a spec with mode UNSPECIFIED and size 0 skips the
		// resizing.
		if (heightMeasureSpec != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);

			int numChannels = mMaxChannel - mMinChannel + 1;

			float newPreferredHeight = (height - 1) / (numChannels + 1.5f);

			WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

			DisplayMetrics metrics = new DisplayMetrics();
			window.getDefaultDisplay().getMetrics(metrics);

			/*
			 * Pick a smaller block if the display is wider, than higher (portrait
			 * mode is usually higher, than wider)
			 */
			if (metrics.heightPixels < metrics.widthPixels) {
				// In landscape the row height comes from the width, which lets the view grow
				// taller than the offered height.
				newPreferredHeight = (width - 1) / (numChannels + 1.5f);
			}

			/*
			 * Multiply by 0.8 in case there are additional
			 * 5 GHz channels - they'll take up some space
			 */
			ChannelTable channels5 = null;

			if (mSettings != null) {
				channels5 = ChannelTable.forKind(mSettings.channelRangeFive);
				int numChannels5 = channels5.size();

				if (numChannels5 != 0) {
					// Each 5 GHz channel adds a row, and every row shrinks to 80%.
					newPreferredHeight *= 0.8f;
					numChannels += numChannels5;
				}
			}

			// Rows times row height plus 1 gives the height: 74.07 × 13.5 + 1 ≈ 1001. The offered
			// height is never reduced, and the mode is kept.
			int newHeight = (int) (newPreferredHeight * (numChannels + 1.5f) + 1);
			height = Math.max(height, newHeight);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*
	 * onDraw()
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The paints are created only on the first call.
		createPaintObjects(canvas);

		Resources res = getContext().getResources();

		/*
		 * The offset provides some margin to the left, so the lines with the
		 * channel numbers aren't rendered directly over the left screen edge
		 */
		int horzLineOffset = res.getDimensionPixelOffset(R.dimen.radar_mode_offset_2_4ghz);

		final long now = System.currentTimeMillis();
		boolean needDraw = false;

		int minChannel = mMinChannel;
		int maxChannel = mMaxChannel;

		int numChannels = maxChannel - minChannel + 1;
		ChannelTable channels5 = null;

		if (mSettings != null) {
			channels5 = ChannelTable.forKind(mSettings.channelRangeFive);
			int numChannels5 = channels5.size();

			numChannels += numChannels5;

			if (numChannels5 != 0) {
				horzLineOffset = res.getDimensionPixelOffset(R.dimen.radar_mode_offset_5_ghz);
			}
		}

		// Slot 0 stays unused; valid rows are 1..numChannels, matching the indices ChannelTable
		// returns.
		ItemListHolder[] channelList = new ItemListHolder[1 + numChannels];

		/*
		 * This code collects the screen and network data
		 */
		if (mAPSnapshot != null) {
			List<APList.Item> live = mAPSnapshot.getFilteredList(null,
					(mSettings != null) && mSettings.assumeHiddenLive);

			// The comparator's order decides which oval comes first in each row's stagger.
			Collections.sort(live, new ApListLevelComparator(this));

			for (APList.Item item : live) {
				if (!item.is_live) {
					continue;
				}

				int channelIndex = ChannelTable.indexOfChannelInRange(
						item.channel, minChannel, maxChannel, channels5);
				// Items whose channel falls outside the shown rows are dropped.
				if (channelIndex <= 0 || channelIndex > numChannels) {
					continue;
				}

				ItemListHolder list = channelList[channelIndex];
				if (list == null) {
					list = new ItemListHolder();
					list.items = new ArrayList<APList.Item>();
					channelList[channelIndex] = list;
				}

				list.items.add(item);
			}
		}

		int vw = getWidth();
		int vh = getHeight();

		Paint.FontMetrics fm;

		fm = mPaintChannelText.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent from a line's y centers
		// the text vertically on it.
		float textHeightChannel = fm.ascent + fm.descent;

		fm = mPaintNetName.getFontMetrics();
		float textLeadingNetName = -fm.ascent + fm.descent;
		float textHeightNetName = fm.ascent + fm.descent;

		fm = mPaintNetDbm.getFontMetrics();
		float textHeightDbm = fm.ascent + fm.descent;

		// Recorded here so that updateWifiState can detect a change in the connection.
		mCurrentSSID = (mAPState != null ? getCurrentSSID(mAPState) : null);

		float stagger = 0, staggerVert = 0;
		int stagger_delta = 0;
		// Each following oval in a row sits 5% of its own height higher than the one before.
		float stagger_delta_factor = 0.05f;

		// This uses the same formula as onMeasure, so the rows fill the measured height.
		float lineHeight = (vh - 1) / (numChannels + 1.5f);
		float lineVert = lineHeight * 1.25f;

		for (int i = 1; i <= numChannels; i++) {
			canvas.drawLine(horzLineOffset, lineVert, vw, lineVert, mPaintHorzLines);
			canvas.drawText(
					String.valueOf(ChannelTable.channelAtIndex(i, minChannel, maxChannel, channels5)), 0.5f,
					lineVert - textHeightChannel / 2, mPaintChannelText);

			ItemListHolder holder = channelList[i];
			if (holder != null) {
				stagger = horzLineOffset + 10.0f;
				staggerVert = lineVert;
				stagger_delta = 1;

				for (APList.Item ap : (List<APList.Item>) holder.items) {
					PointF sz = calculateOvalSize(vw, lineHeight, ap.level);
					RadarBlip item = ap.radarItem;

					// Flag 4 marks a blip that is being removed
					if (item == null || (item.animFlags & 4) != 0) {
						item = new RadarBlip(mPaintNetName.measureText(ap.ssid),
								((sz.x / 2) + stagger),
								staggerVert,
								sz.x / 2,
								sz.y / 2,
								(item != null ? item.colorIndex : nextColorIndex()),
								stagger_delta);

						ap.radarItem = item;
						// Flags 2 and 8 are dropped here, leaving only flag 1, timed from now.
						item.animFlags = 1;
						item.fadeStart = now;
						needDraw = true;
					}
					else {
						float newX = ((sz.x / 2) + stagger);
						float newY = staggerVert;
						float newHalfW = sz.x / 2;
						float newHalfH = sz.y / 2;

						// Changes below half a pixel don't restart the move animation, so layout
						// jitter doesn't reset it every frame.
						if (Math.abs(item.endX - newX) >= 0.5f
								|| Math.abs(item.endY - newY) >= 0.5f
								|| item.endScale != stagger_delta) {
							item.endX = newX;
							item.endY = newY;
							item.endScale = stagger_delta;
							item.animFlags |= 2;
							item.moveStart = now;
						}

						// A new size sets flag 8 and restarts the resize timer independently of
						// any move.
						if (item.endHalfWidth != newHalfW
								|| item.endHalfHeight != newHalfH) {
							item.endHalfWidth = newHalfW;
							item.endHalfHeight = newHalfH;
							item.animFlags |= 8;
							item.resizeStart = now;
						}
					}

					// The next oval starts three quarters of this width further right, so
					// neighbours overlap by a quarter. For example, width 90 advances the position
					// by 67.5.
					stagger = sz.x * 0.75f + stagger;
					staggerVert -= sz.y * stagger_delta_factor;
					// The value alternates between 1 and -1 for successive ovals and becomes each
					// blip's endScale.
					stagger_delta = -stagger_delta;
				}
			}

			lineVert += lineHeight;
		}

		/*
		 * Draw the ovals and labels
		 */

		for (int i = 1; i <= numChannels; i++) {
			final ItemListHolder holder = channelList[i];

			if (holder == null) {
				continue;
			}

			for (APList.Item ap : (List<APList.Item>) holder.items) {
				final RadarBlip item = ap.radarItem;
				// Color indices can reach 65536, so they are wrapped onto the available palette.
				final int colorIndex = item.colorIndex % mBlobColors.length;

				// The blob alpha byte, for example 0x80, is passed as the animation's target
				// level; a true result keeps the redraw loop going.
				needDraw |= item.updateAnimation(now, mBlobAlpha >>> 24);

				/*
				 * Fill ovals (bars)
				 */
				final RectF oval = item.getBounds();
				// The paints are shared across blips, so the alpha is set anew before every oval.
				final Paint paint = (ap.security == 0) ? mPaintCheckered[colorIndex] : mPaintSolid[colorIndex];

				paint.setAlpha(item.barLevel);
				canvas.drawOval(oval, paint);

				// The connected network gets an extra stroked outline in the brighter paint.
				if (mCurrentSSID != null && mCurrentSSID.equals(ap.ssid)) {
					final Paint paint_bright = mPaintBright[colorIndex];

					paint_bright.setAlpha(item.barLevel);
					canvas.drawOval(oval, paint_bright);
				}

				/*
				 * Draw the lines/arrows pointing to name & level text
				 */

				float x = item.getLeft();
				float y = item.getBottom();

				// The anchor moves half a text line toward the oval's center, to the nearest edge
				// of the label.
				float yTextCenter = y;
				if (yTextCenter >= item.y)
					yTextCenter -= textLeadingNetName / 2;
				else
					yTextCenter += textLeadingNetName / 2;

				float dx = x - item.x;
				float dy = yTextCenter - item.y;

				// This is the ellipse equation value: k > 1 means the anchor lies outside the
				// oval.
				float k = dx * dx / (item.halfWidth * item.halfWidth) + dy
						* dy / (item.halfHeight * item.halfHeight);

				// Only when the text point is outside the oval: line from the oval's edge to the text
				if (k > 1) {
					// Scaling the offset by sqrt(1/k) lands on the ellipse edge. For example, an
					// anchor at twice halfWidth horizontally gives k = 4 and a factor of 0.5.
					k = (float) Math.sqrt(1.0 / k);

					canvas.drawLine(item.x + dx * k, item.y + k * dy, x, yTextCenter, mPaintSolid[colorIndex]);
				}
			}
		}

		/*
		 * Draw the SSID text
		 */

		float dbm_space_width = mPaintNetDbm.measureText(" ") / 2;

		for (int i = 1; i <= numChannels; i++) {
			final ItemListHolder holder = channelList[i];
			if (holder == null) {
				continue;
			}

			for (APList.Item ap : (List<APList.Item>) holder.items) {
				final RadarBlip item = ap.radarItem;
				final Paint paint;

				if (mCurrentSSID != null && mCurrentSSID.equals(ap.ssid)) {
					paint = mPaintNetConnected;
				}
				else {
					paint = mPaintNetName;
					// The connected paint keeps the alpha it was built with, so only other names
					// fade with their blip.
					paint.setAlpha(item.alpha);
				}

				float x = item.getLeft();
				float y = item.getBottom();

				canvas.drawText(ap.ssid, x, y - textHeightNetName / 2, paint);

				// This appends " -67" after the name and then "dbm" half a space further on.
				if (mSettings != null && mSettings.radarDbm) {
					float x_extra = paint.measureText(ap.ssid) + x;
					String dbm_string = " " + String.valueOf(ap.level);

					canvas.drawText(
							dbm_string,
							x_extra, y - textHeightDbm / 2,
							mPaintNetDbm);

					canvas.drawText(
							"dbm",
							mPaintNetDbm.measureText(dbm_string) + dbm_space_width + x_extra, y
									- textHeightDbm / 2,
							mPaintNetDbm);
				}
			}
		}

		/*
		 * The renderer will just call us repeatedly if we have an active
		 * animation
		 */
		if (needDraw) {
			// This schedules another frame, which recomputes the animations against the new time.
			postInvalidate();
		}
	}

	/*
	 * calculateOvalSize()
	 */
	private PointF calculateOvalSize(int vw, float height, int level) {
		float percent;

		if (level <= OVAL_MIN_LEVEL) {
			percent = OVAL_MIN_SCALE;
		}
		else if (level >= OVAL_MAX_LEVEL) {
			percent = OVAL_MAX_SCALE;
		}
		else {
			// Linear between the min and max scale, in steps of OVAL_LEVEL_STEP
			percent = OVAL_MIN_SCALE;
			// For example, at level -70, (−70+85)/5 = 3, so 15 × 3 / 30 = 1.5 and the scale is
			// 3.5. At level -72, 2.6 rounds to 3 and gives the same result.
			percent += (Math.round((level - OVAL_MIN_LEVEL) / OVAL_LEVEL_STEP) * OVAL_LEVEL_STEP) * (OVAL_MAX_SCALE - OVAL_MIN_SCALE)
					/ (OVAL_MAX_LEVEL - OVAL_MIN_LEVEL);
		}

		// The oval is 2.25 times as wide as it is tall, and its height depends only on the row
		// height.
		float ovalHeight = percent * height / 2.5f;

		return new PointF(2.25f * ovalHeight, ovalHeight);
	}

	/*
	 * createPaintObjects()
	 */
	private void createPaintObjects(Canvas canvas) {
		if (!mCreated) {
			mCreated = true;

			Resources res = getContext().getResources();
			Paint p;

			final int cnt = mBlobColors.length;
			int i;

			mPaintSolid = new Paint[cnt];
			mPaintCheckered = new Paint[cnt];
			mPaintBright = new Paint[cnt];

			for (i = 0; i < cnt; i++) {
				int color = mBlobColors[i];
				// The resource color's own alpha is discarded in favour of the shared blob alpha.
				color = (color & 0x00ffffff) | mBlobAlpha;

				/* Solid paint */

				p = new Paint();
				p.setColor(color);
				p.setAntiAlias(true);

				mPaintSolid[i] = p;

				/* Checkered paint */

				p = new Paint();

				// The 2×2 tile has transparent pixels on one diagonal; repeated and scaled 3×, it
				// gives a checkerboard of 3-pixel squares.
				Bitmap bitmap = Bitmap.createBitmap(new int[] { 0, color, color, 0 }, 2, 2, Bitmap.Config.ARGB_8888);
				BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT);

				Matrix scale = new Matrix();
				scale.setScale(3, 3);

				shader.setLocalMatrix(scale);

				p.setShader(shader);

				mPaintCheckered[i] = p;

				/* Highlight paints */

				color = (color & 0x00ffffff) | (mBlobAlpha + 0x20000000);

				p = new Paint();
				p.setColor(color);
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(res.getDimension(R.dimen.radar_mode_thick_paint_size));

				mPaintBright[i] = p;
			}

			/*
			 * Text paint
			 */

			mPaintChannelText = new Paint();
			// The text is forced opaque whatever alpha the theme color carries.
			mPaintChannelText.setColor(0xff000000 | mTextColor);
			mPaintChannelText.setTypeface(Typeface.DEFAULT);
			mPaintChannelText.setTextSize(res.getDimension(R.dimen.radar_mode_text_size_small));
			mPaintChannelText.setFlags(Paint.ANTI_ALIAS_FLAG);

			// The copy inherits color, typeface and anti-aliasing, and only the size and shadow
			// change.
			mPaintNetName = new Paint(mPaintChannelText);
			mPaintNetName.setTextSize(res.getDimension(R.dimen.radar_mode_text_size_medium));
			mPaintNetName.setShadowLayer(1, 1, 1, 0xff666666);

			mPaintNetDbm = new Paint(mPaintChannelText);
			mPaintNetDbm.setTextSize(res.getDimension(R.dimen.radar_mode_text_size_dbm));

			mPaintNetConnected = new Paint(mPaintNetName);
			mPaintNetConnected.setTypeface(Typeface.DEFAULT_BOLD);
			mPaintNetConnected.setTextSize(res.getDimension(R.dimen.radar_mode_text_size_large));
			mPaintNetConnected.setShadowLayer(1, 1, 1, 0xff666666);

			mPaintHorzLines = new Paint();
			mPaintHorzLines.setARGB(128, 128, 128, 128);
		}
	}

	/*
	 * Misc.
	 */

	private String getCurrentSSID(APState apState) {
		// An SSID counts as current only when connected. In any other state there is no current
		// SSID.
		if (apState.state == APState.AP_CONNECTED && apState.ssid != null) {
			return apState.ssid;
		}
		else {
			return null;
		}
	}

	/**
	 * This returns true when exactly one SSID is null, or when both are set and differ.
	 */
	private boolean isNewSSID(String newSSID) {
		if (mCurrentSSID != null && newSSID != null) {
			return !mCurrentSSID.equals(newSSID);
		}
		else if (mCurrentSSID == null && newSSID == null) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * The returned values run 0..65536: after 65536 is handed out, the counter resets to 0.
	 */
	private int nextColorIndex() {
		int res = mNextColorIndex++;
		if (mNextColorIndex > 65536) {
			mNextColorIndex = 0;
		}
		return res;
	}

}
