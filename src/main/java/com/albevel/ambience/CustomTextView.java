/*
 * Draws its own text when justification is on, stretching each wrapped line, except the last one
 * and any ending in a newline, to the measured width. The default mode widens only the gaps
 * between words; the other widens the gap after every character. Lines that are not stretched are
 * placed by drawNonScaledText using the gravity read from XML. mAdjustX is subtracted from every
 * computed gap, and setTextSkewX writes straight to the paint.
 */
package com.albevel.ambience;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {
	
	private boolean mJustify = true;
	private boolean mJustifyScaleSpaceOnly = true;
	private int mGravity = Gravity.LEFT;
	private int mAdjustX = 0;
	private float mSkewX = 0.0f;	
	
	public CustomTextView(Context context, AttributeSet attrs) { 
	    this(context, attrs, android.R.attr.textViewStyle);    
	}

	/**
	 * Without android:gravity in XML, mGravity falls back to LEFT|TOP. Because drawNonScaledText
	 * matches exact values, that combination lands in its default case and is drawn at x=0.
	 */
	public CustomTextView(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);

	    int[] attrsArray = new int[] {
	        android.R.attr.gravity         
	    };
	    
	    TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
	    mGravity = ta.getInteger(0, Gravity.LEFT | Gravity.TOP);
	    ta.recycle();
	}

	/**
	 * No attributes are read here, so mGravity keeps Gravity.LEFT.
	 */
	public CustomTextView(Context context) {
		super(context, null);		
	}

	public void setTextJustification(boolean justify) {
	    mJustify = justify;	    
	}
	
	public void setTextSkewX(float val) {
	    mSkewX = val;
		this.getPaint().setTextSkewX(mSkewX);
	}
	
	public void setTextAdjustX(int val) {
	    mAdjustX = val;	    
	}
	
	/**   
	  * Draws the text justified when justification is enabled, otherwise draws it as usual.
	  */
	@Override
	protected void onDraw(Canvas canvas) {
	    if (mJustify)
	    {	    	
	        justifyText(canvas, mJustifyScaleSpaceOnly);
	    }
	    else
	    {
	        super.onDraw(canvas);
	    }
	}


	/**
	 * Lines are drawn from x=0, starting one text size down and advancing by getLineHeight, using
	 * the line breaks of the view's own layout.
	 */
	private void justifyText(Canvas canvas, boolean scaleSpaceOnly) {
	    TextPaint textPaint = getPaint();	    
	    textPaint.setColor(getCurrentTextColor());
	    textPaint.drawableState = getDrawableState();

	    final Layout layout = getLayout();

	    final String text = getText().toString();
	    final int viewWidth = getMeasuredWidth();	    
	    final float textSize = getTextSize();

	    int lineCount = getLineCount();
	    float y = textSize;

	    if (scaleSpaceOnly) {
		    
		    // each line parse
	        for (int i = 0; i < lineCount; i++){
	            int lineStart = layout.getLineStart(i);
	            int lineEnd = layout.getLineEnd(i);	                

	            float dx = 0;
	            float width = viewWidth;
	            
	            String lineText = text.substring(lineStart, lineEnd);
	            // Stretches only lines that are not the last and do not end in a newline.
	            if (needScale(lineText) && (i < lineCount -1)) {
		            float gapWidth = 0f;
		            	            
		            // Removes every space, so spaceCount counts interior spaces after the trim.
		            // Example: "ab cd ef " trims to 8 characters, and "abcdef" has 6, so there are
		            // 2 gaps, each (width minus the width of "abcdef") / 2.
		            String oneSpaceLineText = lineText.replaceAll(" ", "");	           		            		            		            		            
		            lineText = lineText.trim();
		            float spaceCount = lineText.length() - oneSpaceLineText.length();	
		            
		            gapWidth = (width - textPaint.measureText(oneSpaceLineText)) / spaceCount;
					gapWidth -= mAdjustX; // adjusting for aligning
			            		            								            				            				                                                                    
	                // Draws word by word, moving right by each word's width plus the gap; the last
	                // word has no space after it and ends the loop.
	                while (dx < width){
	                	int sep = lineText.indexOf(" ");		                				                	
	                	if (sep >= 0) {
			                String oneWord = lineText.substring(0, sep);
			                canvas.drawText(oneWord, dx, y, textPaint);				                
			                // dx is truncated to whole pixels at each step.
			                dx = (int) (dx + textPaint.measureText(oneWord) + gapWidth);				                
			                lineText = lineText.substring(sep+1);			                			                						
	                	} else {
	                		canvas.drawText(lineText, dx, y, textPaint);	
	                		break;
	                	}	                          	
	                }		                		             	            	
	            } else{
	                drawNonScaledText(lineText, y, viewWidth, canvas, textPaint);	                
	            }	            
	            y += getLineHeight();
	        }	        
	    } else {
	    			    
	        for (int i = 0; i < lineCount; i++) {	        	
	            int lineStart = layout.getLineStart(i);
	            int lineEnd = layout.getLineEnd(i);	                

	            float dx = 0;
	            
	            String lineText = text.substring(lineStart, lineEnd);
	            
	            if (needScale(lineText) && (i < lineCount -1)) {
		            float gapWidth = 0f;
		            	            
		            // The count includes interior spaces, so the leftover width is shared among
		            // all characters. Indexing starts at 0 of the untrimmed line, so leading
		            // spaces are drawn as characters too.
		            float letterCount = lineText.trim().length();	
		            		            
		            gapWidth = (viewWidth - StaticLayout.getDesiredWidth(text, lineStart, lineEnd, textPaint)) / letterCount;
					gapWidth -= mAdjustX; // adjusting for aligning
		            		            								            				            				                                                                    
	                for (int j = 0; j < letterCount; j++) {	                	                	                	
		                String oneChar =  String.valueOf(lineText.charAt(j));		              			                
		                canvas.drawText(oneChar, dx, y, textPaint);		                
		                dx += (StaticLayout.getDesiredWidth(oneChar, textPaint) + gapWidth);	                               	            	
		            }	
	                
	            } else {
	            		 drawNonScaledText(lineText, y, viewWidth, canvas, textPaint);	                
	            }
	            y += getLineHeight();
		    }
	    }
	}

	/**
	 * Matches mGravity exactly against CENTER, LEFT or RIGHT; any combined value takes the default
	 * case.
	 */
	private void drawNonScaledText(String lineText, float y, int tvWidth, Canvas canvas, Paint textPaint) {
		switch (mGravity) {
			case Gravity.CENTER:
				float center = tvWidth / 2.0f;
				float xPos = center - textPaint.measureText(lineText) / 2.0f;			
				canvas.drawText(lineText,xPos, y, textPaint);
				break;
				
			case Gravity.LEFT:
				canvas.drawText(lineText, 0, y, textPaint);
				break;
				
			case Gravity.RIGHT:
				canvas.drawText(lineText, tvWidth - textPaint.measureText(lineText), y, textPaint);
				break;
				
			default:
				canvas.drawText(lineText, 0, y, getPaint());
				break;
		}
	}

	/**
	 * Empty lines and lines ending in '\n', which end a paragraph, are not stretched.
	 */
	private boolean needScale(String lineText) {
	    	
	   if (lineText.length() == 0) {
		   return false; 
	   }
	    	
	    return lineText.charAt(lineText.length()-1) != '\n';	        
	}
}
