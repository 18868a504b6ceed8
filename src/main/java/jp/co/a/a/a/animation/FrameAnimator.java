/*
 * Plays keyframe animations stored in binary .fab assets on an Android Canvas. loadAnimation reads
 * an asset into a buffer, and parseSequence fills an AnimationSequence with layers and key frames.
 * Bitmaps decoded from resources are wrapped as BitmapDrawables, and each key frame's imageIndex
 * selects one of them. Each drawSequence call draws the frame at the sequence's position and then
 * advances it by one: drawFrame asks interpolateFrame for every layer's state, and drawLayerPart
 * places the matching drawable. The clear and recycle helpers drop references and free bitmaps
 * once drawing is over, and the text and rectangle helpers draw other content on the same canvas.
 */
package jp.co.a.a.a.animation;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import jp.co.a.a.a.animation.data.AnimationSequence;
import jp.co.a.a.a.animation.data.KeyFrame;
import jp.co.a.a.a.animation.data.Layer;
import jp.co.a.a.a.debug.DebugLog;
import jp.co.a.a.a.util.AssetReader;
import jp.co.a.a.a.util.ByteUtil;

public class FrameAnimator {

	/**
	 * Position is clamped or wrapped before drawing, so the drawn frame never exceeds duration.
	 * The method returns -1 once the advanced position passes duration, else 0. E.g. duration 10,
	 * position 10: frame 10 is drawn, position becomes 11 and -1 is returned; the next call draws
	 * frame 0 when looping, or frame 10 again (returning -1) when not.
	 */
	public static int drawSequence(Canvas canvas, AnimationSequence sequence, float x, float y, BitmapDrawable[] drawables, boolean enableLoop, Paint paint) {
		if(sequence.position > sequence.duration) {
			if(enableLoop)
				sequence.reset();
			else
				sequence.position = sequence.duration;
		}
		FrameAnimator.drawFrame(canvas, sequence, x, y, drawables, sequence.position, paint);
		sequence.advance();
		return sequence.position > sequence.duration ? -1 : 0;
	}
	
	/**
	 * BitmapFactory returns null when the resource cannot be decoded as an image.
	 */
	public static Bitmap decodeBitmap(Resources res, int resId) {
	    return BitmapFactory.decodeResource(res, resId);
	}
	
	public static BitmapDrawable createDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
	
	/**
	 * Reads the asset named animationName plus ".fab" into a fixed 30 KiB buffer and parses it
	 * from offset 0; each call returns a new sequence whose position is 0.
	 */
	public static AnimationSequence loadAnimation(AssetManager assets, String animationName) {
		byte[] buffer = new byte[1024 * 30];
		AssetReader.readAsset(assets, buffer, animationName + ".fab");
		AnimationSequence ret = new AnimationSequence();
		FrameAnimator.parseSequence(ret, buffer);
		return ret;
	}
	
	// Linearly interpolates between the key frames surrounding tPosition; returns null when nothing is shown.
	private static KeyFrame interpolateFrame(Layer layer, int tPosition) {
		KeyFrame ret = new KeyFrame();
		
		int fromIndex = 0, toIndex = 0, timeRange = 1, positionInTimeRange = 1;

		// Before the first key frame the layer is hidden; this reads keyFrames[0], so every layer
		// needs at least one key frame.
		if(tPosition < layer.keyFrames[0].time)
			ret = null;
		else if(tPosition >= layer.keyFrames[layer.keyFrames.length - 1].time) {
			if(layer.keyFrames[layer.keyFrames.length - 1].imageIndex != -1)
				ret = layer.keyFrames[layer.keyFrames.length - 1];
			else
				ret = null;
		}else {
			// Finds the first key frame later than tPosition and pairs it with its predecessor,
			// which relies on key frames being in ascending time order. An exact time match uses
			// that key frame alone with zero progress.
			for(int i = 0; i < layer.keyFrames.length; i++) {
				if(tPosition < layer.keyFrames[i].time) {
					fromIndex = i - 1;
					toIndex = i;
					timeRange = layer.keyFrames[toIndex].time - layer.keyFrames[fromIndex].time;
					positionInTimeRange = tPosition - layer.keyFrames[fromIndex].time;
					break;
				}else if(tPosition == layer.keyFrames[i].time) {
					fromIndex = i;
					toIndex = i;
					positionInTimeRange = 0;
					break;
				}
				
			}
			// Keeps the divisor used below positive.
			if(timeRange <= 0)
				timeRange = 1;
			
			KeyFrame from = layer.keyFrames[fromIndex];
			KeyFrame to = layer.keyFrames[toIndex];
			if(from.imageIndex == -1) {
				ret = null;
			}else {
				ret.imageIndex = from.imageIndex;
				ret.sourceX = from.sourceX;
				ret.sourceY = from.sourceY;
				ret.pivotX = from.pivotX;
				ret.pivotY = from.pivotY;
				// When the next key frame hides the image, the current values are held rather than
				// blended toward it.
				if(to.imageIndex == -1) {
					ret.posX = from.posX;
					ret.posY = from.posY;
					ret.sourceWidth = from.sourceWidth;
					ret.sourceHeight = from.sourceHeight;
					ret.alpha = from.alpha;
					ret.tintColor = from.tintColor;
				}else {
					// E.g. from at time 10 with posX 0, to at time 20 with posX 50, tPosition 14:
					// timeRange 10, positionInTimeRange 4, posX = 0 + 50 / 10 * 4 = 20.
					ret.posX = from.posX + (to.posX - from.posX) / timeRange * positionInTimeRange;
					ret.posY = from.posY + (to.posY - from.posY) / timeRange * positionInTimeRange;
					// The int fields divide the difference by timeRange in integer arithmetic
					// before multiplying: alpha 255 to 0 over 10 steps at step 4 gives -255 / 10 =
					// -25, times 4 = -100, so alpha 155.
					ret.sourceWidth = from.sourceWidth + (to.sourceWidth - from.sourceWidth) / timeRange * positionInTimeRange;
					ret.sourceHeight = from.sourceHeight + (to.sourceHeight - from.sourceHeight) / timeRange * positionInTimeRange;
					ret.alpha = from.alpha + (to.alpha - from.alpha) / timeRange * positionInTimeRange;
					// Each tint channel is taken out of 0xRRGGBB and blended the same way, then
					// clamped to 0..255 below before being packed again.
					int correctedR = (from.tintColor >> 16 & 0xff) + ((to.tintColor >> 16 & 0xff) - (from.tintColor >> 16 & 0xff)) / timeRange * positionInTimeRange;
					int correctedG = (from.tintColor >> 8 & 0xff) + ((to.tintColor >> 8 & 0xff) - (from.tintColor >> 8 & 0xff)) / timeRange * positionInTimeRange;
					int correctedB = (from.tintColor & 0xff) + ((to.tintColor & 0xff) - (from.tintColor & 0xff)) / timeRange * positionInTimeRange;
					ret.alpha = ret.alpha < 0 ? 0 : ret.alpha;
					ret.alpha = ret.alpha > 255 ? 255 : ret.alpha;
					correctedR = correctedR < 0 ? 0 : correctedR;
					correctedR = correctedR > 255 ? 255 : correctedR;
					correctedG = correctedG < 0 ? 0 : correctedG;
					correctedG = correctedG > 255 ? 255 : correctedG;
					correctedB = correctedB < 0 ? 0 : correctedB;
					correctedB = correctedB > 255 ? 255 : correctedB;
					ret.tintColor = (correctedR << 0x10) + (correctedG << 0x08) + correctedB; 
				}
			}
		}
		
		return ret;
	}

	/**
	 * animationNames must have at least sequences.length entries; each sequence is read from its
	 * own asset.
	 */
	public static void loadAnimations(AssetManager assets, String[] animationNames, AnimationSequence[] sequences) {
		for(int i = 0; i < sequences.length; i++)
			sequences[i] = loadAnimation(assets, animationNames[i]);
	}
	
	/**
	 * dest must have at least resIDs.length slots.
	 */
	public static void decodeBitmaps(Resources res, int[] resIDs, Bitmap[] dest) {
		for(int i = 0; i < resIDs.length; i++)
			dest[i] = FrameAnimator.decodeBitmap(res, resIDs[i]);
	}
	
	/**
	 * A null paint draws nothing; a stroke width under 1 is raised to 1 on the caller's Paint, so
	 * the change persists.
	 */
	public static void drawStrokedRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
		if(paint != null) {
			if(paint.getStrokeWidth() < 1.0f)
				paint.setStrokeWidth(1.0f);
			canvas.drawRect(left, top, right, bottom, paint);
		}
	}

	/**
	 * Draws at the bitmap's own size with the top-left at (x, y), truncated to int. The paint only
	 * contributes its color filter, which stays set on the drawable after the call.
	 */
	public static void drawDrawable(Canvas canvas, BitmapDrawable drawable, float x, float y, Paint paint) {
		drawable.setBounds((int)x, (int)y, (int)(x + drawable.getBitmap().getWidth()), (int)(y + drawable.getBitmap().getHeight()));
		drawable.setAntiAlias(true);
		if(paint != null) {
			drawable.setColorFilter(paint.getColorFilter());
		}
		drawable.draw(canvas);
	}
	
	public static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
		FrameAnimator.drawTextAligned(canvas, text, x, y, paint, FrameAnimator.ALIGN_LEFT_TOP);
	}

	/**
	 * canvas.drawText takes a baseline, so the baseline is placed one descent above y, which puts
	 * the text's bottom on y. With ALIGN_MIDDLE the text is centered on y instead: ascent -20 and
	 * descent 5 give baseline y + 12.5 - 5 = y + 7.5, spanning y - 12.5 to y + 12.5. ALIGN_CENTER
	 * shifts x left by half the text width.
	 */
	public static void drawTextAligned(Canvas canvas, String text, float x, float y, Paint paint, int align) {
		float correctedX = x;
		float correctedY = y;
		if((align & FrameAnimator.ALIGN_CENTER) == FrameAnimator.ALIGN_CENTER) {
			correctedX = correctedX - paint.measureText(text) / 2.0f;
		}
		if((align & FrameAnimator.ALIGN_MIDDLE) == FrameAnimator.ALIGN_MIDDLE) {
			correctedY = correctedY + ((paint.descent() - paint.ascent()) / 2.0f);
		}
		correctedY -= paint.descent();
		canvas.drawText(text, correctedX, correctedY, paint);
	}
	
	// Layers are drawn back to front; a layer is only drawn once position has reached its startTime value.
	public static void drawFrame(Canvas canvas, AnimationSequence sequence, float x, float y, BitmapDrawable[] drawables, int position, Paint paint) {
		// Iterating from the last layer down means layer 0 is drawn last, on top of the others.
		for(int i = sequence.layers.length - 1; i >= 0; i--) {
			if(position >= sequence.layers[i].startTime) {
				KeyFrame frame = interpolateFrame(sequence.layers[i], position);
				if(frame != null) {
					if(frame.imageIndex != -1) {
						drawLayerPart(canvas, frame, x, y, drawables, paint);
					}
				}
			}
		}
	}
	
	private static void drawLayerPart(Canvas canvas, KeyFrame part, float addX, float addY, BitmapDrawable[] drawables, Paint paint) {
		// The pivot is subtracted so the key frame's position marks the pivot point: posX 100,
		// pivotX 16 and addX 10 draw from x 94.
		float targetX = part.posX - part.pivotX + addX;
		float targetY = part.posY - part.pivotY + addY;
		// Non-negative indexes must be below drawables.length. Bounds use the bitmap's full size,
		// and the alpha set on the shared drawable stays for later draws.
		if(part.imageIndex >= 0) {
			if(drawables != null) {
		        drawables[part.imageIndex].setBounds((int)(targetX), (int)(targetY), (int)(targetX + drawables[part.imageIndex].getBitmap().getWidth()), (int)(targetY + drawables[part.imageIndex].getBitmap().getHeight()));
		        drawables[part.imageIndex].setAlpha(part.alpha);
				drawables[part.imageIndex].setAntiAlias(true);
		        drawables[part.imageIndex].draw(canvas);
			}
		}else {
			// Negative IDs -1 to -6 are reserved and draw nothing; any other negative ID is invalid.
			switch(part.imageIndex) {
				case -1:
					break;
				case -2:
					break;
				case -3:
					break;
				case -4:
					break;
				case -5:
					break;
				case -6:
					break;
				default:
					DebugLog.logDebug("drawAnimation() : 不正な画像IDです");
					break;
				}
			}
	}

	/**
	 * Expects layers and every keyFrames array to be non-null; afterwards layers is null, so the
	 * sequence must not be drawn again.
	 */
	public static void clearSequence(AnimationSequence sequence) {
		if(sequence != null) {
			for(int i = sequence.layers.length - 1; i >= 0; i--) {
				for(int j = sequence.layers[i].keyFrames.length - 1; j >= 0; j--) {
					sequence.layers[i].keyFrames[j] = null;
				}
				sequence.layers[i].keyFrames = null;
				sequence.layers[i] = null;
			}
			sequence.layers = null;
		}
	}

	// Reads the .fab layout: sequence header, then per layer a header followed by 32-byte key frames.
	private static void parseSequence(AnimationSequence sequence, byte[] buffer) {
		int offset = 0;
		// Sequence header: layer count, then duration, 2 bytes each.
		sequence.layerCount = ByteUtil.readShort(buffer, offset);
		offset += 2;
		sequence.duration = ByteUtil.readShort(buffer, offset);
		offset += 2;
		sequence.layers = new Layer[sequence.layerCount];
		for(int i = 0; i < sequence.layers.length; i++) {
			sequence.layers[i] = new Layer();
			// Layer header: key frame count and startTime, 2 bytes each, so a layer with 2 key
			// frames takes 4 + 2 * 32 = 68 bytes.
			int keyFrameCount = ByteUtil.readShort(buffer, offset);
			offset += 2;
			sequence.layers[i].startTime = ByteUtil.readShort(buffer, offset);
			offset += 2;
			sequence.layers[i].keyFrames = new KeyFrame[keyFrameCount];
			for(int j = 0; j < sequence.layers[i].keyFrames.length; j++) {
				sequence.layers[i].keyFrames[j] = new KeyFrame();
				sequence.layers[i].keyFrames[j].time = ByteUtil.readShort(buffer, offset);
				offset += 2;
				sequence.layers[i].keyFrames[j].imageIndex = ByteUtil.readShort(buffer, offset);
				offset += 2;
				sequence.layers[i].keyFrames[j].alpha = ByteUtil.readUnsignedByte(buffer, offset);
				offset += 1;
				// Three unsigned bytes are packed as 0xRRGGBB, with red in the highest byte.
				sequence.layers[i].keyFrames[j].tintColor = ByteUtil.readUnsignedByte(buffer, offset) << 0x10;
				offset += 1;
				sequence.layers[i].keyFrames[j].tintColor += ByteUtil.readUnsignedByte(buffer, offset) << 0x08;
				offset += 1;
				sequence.layers[i].keyFrames[j].tintColor += ByteUtil.readUnsignedByte(buffer, offset);
				offset += 1;
				// Positions and pivots are stored as ints in hundredths: 1250 reads as 12.5.
				sequence.layers[i].keyFrames[j].posX = (float)(ByteUtil.readInt(buffer, offset)) / 100;
				offset += 4;
				sequence.layers[i].keyFrames[j].posY = (float)(ByteUtil.readInt(buffer, offset)) / 100;
				offset += 4;
				sequence.layers[i].keyFrames[j].sourceX = ByteUtil.readShort(buffer, offset);
				offset += 2;
				sequence.layers[i].keyFrames[j].sourceY = ByteUtil.readShort(buffer, offset);
				offset += 2;
				sequence.layers[i].keyFrames[j].sourceWidth = ByteUtil.readShort(buffer, offset);
				offset += 2;
				sequence.layers[i].keyFrames[j].sourceHeight = ByteUtil.readShort(buffer, offset);
				offset += 2;
				sequence.layers[i].keyFrames[j].pivotX = (float)(ByteUtil.readInt(buffer, offset)) / 100;
				offset += 4;
				sequence.layers[i].keyFrames[j].pivotY = (float)(ByteUtil.readInt(buffer, offset)) / 100;
				offset += 4;
			}
		}
	}

	/**
	 * Recycled bitmaps must not be drawn afterwards, including through drawables made from them;
	 * each slot is nulled so the array keeps no recycled bitmap.
	 */
	public static void recycleBitmaps(Bitmap[] bitmaps) {
		if(bitmaps != null) {
			for(int i = bitmaps.length - 1; i >= 0; i--) {
				if(bitmaps[i] != null) {
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			}
		}
	}

	/**
	 * dest must be at least src.length long; each drawable wraps its bitmap, so recycling that
	 * bitmap affects the drawable too.
	 */
	public static void createDrawables(BitmapDrawable[] dest, Bitmap[] src) {
		for(int i = 0; i < src.length; i++)
			dest[i] = FrameAnimator.createDrawable(src[i]);
	}

	/**
	 * Applies the same teardown as clearSequence to each non-null entry, then sets every slot to
	 * null.
	 */
	public static void clearSequences(AnimationSequence[] sequences) {
		if(sequences != null) {
			for(int i = sequences.length - 1; i >= 0; i--) {
				if(sequences[i] != null) {
					for(int j = sequences[i].layers.length - 1; j >= 0; j--) {
						for(int k = sequences[i].layers[j].keyFrames.length - 1; k >= 0; k--) {
							sequences[i].layers[j].keyFrames[k] = null;
						}
						sequences[i].layers[j].keyFrames = null;
						sequences[i].layers[j] = null;
					}
					sequences[i].layers = null;
				}
				sequences[i] = null;
			}
		}
	}

	/**
	 * The caller's reference is left pointing at the recycled bitmap.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if(bitmap != null)
			bitmap.recycle();
	}
	
	/**
	 * LEFT and TOP are zero, meaning no flag set; CENTER and MIDDLE are bit flags that are
	 * combined with | and tested by drawTextAligned.
	 */
	public static final int ALIGN_LEFT = 0x00;
	public static final int ALIGN_TOP = 0x00;
	public static final int ALIGN_CENTER = 0x01;
	public static final int ALIGN_MIDDLE = 0x02;
	
	public static final int ALIGN_LEFT_TOP = FrameAnimator.ALIGN_LEFT | FrameAnimator.ALIGN_TOP;
}
