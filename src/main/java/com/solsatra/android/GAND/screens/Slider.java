/*
 * Draws a value slider from a short array of settings and lets pointer drags set its value.
 * contains renders the track frame, then a fill frame clipped to the part that matches the current
 * value, then a marker frame at the fill's edge, and returns true. dragTo maps the pointer
 * position inside the slider rectangle to a value between values[17] and values[18] and stores it
 * in values[19]. State bit 1 marks dragging and bit 4 marks the slider as disabled.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.gllib.geometry.GlBatch;

public final class Slider extends GuiElement
{
	public Slider(int id, short[] data, int variant)
	{
		super(id, data, variant);
		// Visibility comes from values[22], and any positive number shows the slider.
		setVisible(getValue(22) > 0);
	}
	
	private void setDragging(boolean dragging)
	{
		if(dragging)
			state = (short)Log2.setFlag(state, 1); // 0x01 == dragging
		else
			state = (short)Log2.clearFlag(state, 1); // 0x01 == dragging
	}
	
	public final void setReversed(boolean reversed)
	{
		setValueAt(21, reversed ? 1 : 0);
	}
	
	@Override
	public final boolean contains(float x, float y)
	{
		short[] vals = values;
		int[] currentClip = new int[] {
			GLLib.getClipX(), 
			GLLib.getClipY(), 
			GLLib.getClipWidth(), 
			GLLib.getClipHeight() };
		int[] expectedClip = new int[] {0, 0, 0, 0};
		
		final short MOTION_GRAPHIC  = vals[8];
		short frameID               = vals[9];
		short pressedFrameID        = vals[11];
		short heldGraphic           = vals[14];
		
		final int  REVERSED = vals[21] == 1 ? 1 : 0; // is the slider going backwards?

		// if the slider is disabled, show the disabled frames where they are set
		boolean inFocus = isEnabled();
		
		// An entry of -1 in the alternate frame slots (10, 12, 13, 15, 16) means none is set, so
		// the normal frame is kept for that part.
		if ( inFocus )
		{
			// some sliders have different graphics while the slider is being held
			if(isHeld() || Log2.hasFlag(state, 2))
			{
				if ( vals[12] != -1 )
					pressedFrameID = vals[12];
				
				if ( vals[15] != -1 )
					heldGraphic = vals[15];
			}
		}
		else
		{
			Log2.debug("SLIDER DISABLED!");
			
			if ( vals[10] != -1 )
				frameID = vals[10];
			
			if ( vals[13] != -1 )
				pressedFrameID = vals[13];
			
			if ( vals[16] != -1 )
				heldGraphic = vals[16];
		}
		
		GlBatch.setRenderMode(0);
		GlBatch.setColor(0xFF, 0xFF, 0xFF, 0xFF);
		Image im = ScreenManager.getImage(MOTION_GRAPHIC);
		Log2.drawFrame(im, frameID, x+bounds.x, y+bounds.y);
		
		int[] r = scratch;
		final short maxVal = values[18];
		final short minVal = values[17];
		final short curVal = values[19];
		final boolean reversedFill = values[21] == 1;
		
		// filled fraction in fixed point
		int percent = GLUtil.toFixed( (curVal - minVal) ) / ( maxVal - minVal );
		
		// percent is the filled fraction in fixed point, and the division needs maxVal to differ
		// from minVal. For min 0, max 100, current 25 and values[6] of 200, the horizontal fill is
		// a quarter of the width, 50 pixels, and when reversed it starts 150 pixels from bounds.x
		// + x.
		switch ( values[20] )
		{
			// horizontal
			case 0:
			{
				int width = GLUtil.fromFixed( percent * values[6] );
				
				if ( reversedFill )
				{
					// filled part ends at the right side
					r[ 0 ] = (int) (bounds.x + values[6] - width  + x);
					r[ 1 ] = (int) (bounds.y + y);
					r[ 2 ] = width;
					r[ 3 ] = values[7];
					break;
				}
				
				// filled part starts at the left side
				r[ 0 ] = (int) (bounds.x + x);
				r[ 1 ] = (int) (bounds.y + y);
				r[ 2 ] = width;
				r[ 3 ] = values[7];
				break;
			}

			// vertical
			case 1:
			{
				int height =  GLUtil.fromFixed(percent * values[7]);
				
				if ( reversedFill )
				{
					// filled part ends at the bottom
					r[ 0 ] = (int) (bounds.x + x );
					r[ 1 ] = (int) (bounds.y + values[7] - height   + y);
					r[ 2 ] = values[6];
					r[ 3 ] = height;
					break;
				}
				
				// filled part starts at the top
				r[ 0 ] = (int) (bounds.x + x);
				r[ 1 ] = (int) (bounds.y + y);
				r[ 2 ] = values[6];
				r[ 3 ] = height;
				break;
			}
			
			default:
				break;
		}
		
		// draw the filled graphic clipped to the filled rectangle
		if ( Log2.intersect(  expectedClip, 
							currentClip[0],
							currentClip[1],
							currentClip[2],
							currentClip[3] , 
							scratch[0],
							scratch[1],
							scratch[2],
							scratch[3]  ) )
		{
			// currentClip holds the previous clip so it can be put back after the fill frame,
			// which is drawn only where the fill rectangle overlaps that clip.
			GLLib.setClip(  expectedClip[0], 
							expectedClip[1],
							expectedClip[2],
							expectedClip[3] );
	
			Log2.drawFrame( im, pressedFrameID, x+bounds.x, y+bounds.y );

			// reset clip
			GLLib.setClip( currentClip[0], 
							currentClip[1],
							currentClip[2],
							currentClip[3] );

			// The marker frame goes at the moving edge of the fill, found from the clipped width:
			// at the fill's start when reversed, or at its end otherwise.
			float img2X;
			if ( REVERSED != 0 )
			{
				img2X = bounds.x + vals[6] + x - expectedClip[ 2 ];
			}
			else
			{
				img2X = expectedClip[ 2 ] + (bounds.x + x);
			}
			
			Log2.drawFrame( im, heldGraphic, img2X, y+bounds.y );
		}
		
		return true;
	}
	
	@Override
	public final void getRectOnGui(int[] rect, int x, int y)
	{ 
		final short[] vals = values;	
		rect[0] = (int) bounds.x + x;					// x1
		rect[1] = (int) bounds.y + y;					// y1
		rect[2] = (int) bounds.x + x + vals[6];		// x2
		rect[3] = (int) bounds.y + y + vals[7];		// y2
	}
	
	public final boolean dragTo( float x, float y )
	{
		final boolean isEnabled = isEnabled() && isVisible();
		
		if ( isEnabled )
		{
			// Builds the slider rectangle in scratch as x1, y1, x2, y2, then shifts it by the drag
			// origin.
			getRectOnGui( scratch, 0, 0 );
			
			// offset the rectangle: even indices by x, odd indices by y
			for ( int i = 0; i < 4; i++)
			{
				scratch[ i ] += ( (i&1) == 0 ? x : y );
			}
			
			if ( Log2.isPointInRect( InputState.getPointerX(), InputState.getPointerY(), scratch[ 0 ], scratch[ 1 ], scratch[ 2 ], scratch[ 3 ] ) )
			{
				if (InputState.isPointerEvent(InputState.POINTER_RELEASED))
				{
					setDragging( false );
				}
				else
				{
					setDragging( true );
				}
				
				// set the value from the on-screen pointer position
				short[] vals = values;
				int v;
				
				final short maxVal = values[18];
				final short minVal = values[17];
				
				// The pointer's distance from the start edge, or from the end edge when values[21]
				// is 1, is scaled into the value range. For min 0, max 10 and a rectangle spanning
				// x 100 to 200, a pointer at 130 gives 3, or 7 when reversed.
				if ( vals[20] == 0 )
				{
					v = ( ( maxVal - minVal ) * ( ( vals[21] == 1 ? scratch[ 2 ] - InputState.getPointerX() : InputState.getPointerX() - scratch[ 0 ] ) ) /
							( scratch[ 2 ] - scratch[ 0 ] ) ) +
							minVal;
				}
				else
				{
					v = ( ( maxVal - minVal ) * 
							(  ( vals[21] == 1 ? scratch[ 3 ] - InputState.getPointerY() : InputState.getPointerY( ) - scratch[ 1 ] ) ) /
							( scratch[ 3 ] - scratch[ 1 ] ) ) +
							minVal;
				}

				vals[19] = (short) v;
				
				return true;
			}
			else
			{
				// A pointer outside the rectangle ends any drag and leaves the value unchanged.
				setDragging( false );
			}
		}
		
		return false;
	}
	
	public final void setValue( int n )
	{
		// Clamps n into the range held in values[17] and values[18] before storing it.
		values[19] = (short) Log2.clamp( n, values[17], values[18] );
	}
	
	@Override
	public final boolean isEnabled()
	{
		return !Log2.hasFlag(state, 4);
	}

	public final boolean isHeld()
	{ 
		return Log2.hasFlag(state, 1);
	}

	public final short getValue()
	{
		return values[19];
	}
}
