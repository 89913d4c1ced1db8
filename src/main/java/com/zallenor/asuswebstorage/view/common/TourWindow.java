/*
 * Shows a guided tour as a popup anchored to the bottom centre of an activity's window, and
 * switches it between tour layouts as the user taps its buttons. Each showPopupWindow call
 * dismisses the current popup, inflates a new layout into contentView, wires whichever tour
 * buttons that layout contains to the shared btnClick listener and shows a fresh PopupWindow.
 * btnClick and the swipe listener on the horizontal scroller both read contentView, so they act on
 * the layout shown last. Closing the tour asks for confirmation, then clears the first-time-use
 * flag in memory and through OOBEFlagHelper.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;

public class TourWindow {
	private static final String TAG = "TourWindow";
	
	private ApiConfig apicfg;
	/**
	 * Replaced by a new PopupWindow on every showPopupWindow call; the old one is dismissed first,
	 * so at most one is showing.
	 */
	public PopupWindow mPopupWindow;
	private Activity activity;
	private LayoutInflater mLayoutInflater;
	/**
	 * Root of the layout shown last; the click and touch listeners look up their views here, so
	 * they follow whichever layout was inflated most recently.
	 */
	private View contentView;
	/**
	 * Layout resource id of the page being shown; 0 means no page has been shown yet.
	 */
	private int currentPopup = 0;
	
	static Context mContext = null;
	
	/**
	 * Single listener for every tour button, with the view id choosing the action; a layout that
	 * lacks a button never reaches its branch, because showPopupWindow only wires buttons it
	 * finds.
	 */
	private View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.goTourSync) {
				// The sync page has two layout variants, chosen by the device flag in
				// ASUSWebstorage.
				if (ASUSWebstorage.isAsusTransformer) {
					currentPopup = R.layout.tour_sync;
				} else {
					currentPopup = R.layout.tour_sync_pad;
				}
				showPopupWindow(currentPopup);
			} else if (v.getId() == R.id.tourTitle) {
				closeTour();
			} else if (v.getId() == R.id.goTourShare) {
				currentPopup = R.layout.tour_share;
				showPopupWindow(currentPopup);
				// The hook runs after the new layout is shown, so an override can already find its
				// views in contentView.
				tourShareStart();
			} else if (v.getId() == R.id.tourHome) {
				currentPopup = R.layout.tour;
				showPopupWindow(currentPopup);
				tourSyncStart();
			} else if (v.getId() == R.id.tourNext) {
				// Only layouts that contain the hsv scroller turn pages; in other layouts the
				// arrows do nothing.
				if ((HorizontalScrollView)contentView.findViewById(R.id.hsv) != null) {
					// The check reads the scroll offset before this page turn, so it hides Next
					// when this turn reaches the far page. For example, with a 400px wide popup,
					// scrollX 800 hides Next and then pages right. Pre is always shown here,
					// because a page to the left now exists.
					if (((HorizontalScrollView)contentView.findViewById(R.id.hsv)).getScrollX() >= (contentView.getWidth() * 2)) {
						((ImageButton)contentView.findViewById(R.id.tourNext)).setVisibility(View.INVISIBLE);
					}
					((ImageButton)contentView.findViewById(R.id.tourPre)).setVisibility(View.VISIBLE);
					((HorizontalScrollView)contentView.findViewById(R.id.hsv)).pageScroll(View.FOCUS_RIGHT);
				}
			} else if (v.getId() == R.id.tourPre) {
				if ((HorizontalScrollView)contentView.findViewById(R.id.hsv) != null) {
					// Mirror of the Next case: with a 400px wide popup, a scrollX of 400 or less
					// means this turn lands on the first page, so Pre is hidden before paging
					// left.
					if (((HorizontalScrollView)contentView.findViewById(R.id.hsv)).getScrollX() <= contentView.getWidth()) {
						((ImageButton)contentView.findViewById(R.id.tourPre)).setVisibility(View.INVISIBLE);
					}
					((ImageButton)contentView.findViewById(R.id.tourNext)).setVisibility(View.VISIBLE);
					((HorizontalScrollView)contentView.findViewById(R.id.hsv)).pageScroll(View.FOCUS_LEFT);
				}
			}
		}
		
	};

	public TourWindow(final Activity activity, LayoutInflater mLayoutInflater) { 
		this.activity = activity;
		this.mLayoutInflater = mLayoutInflater;
		// currentPopup is 0 for every new instance, so construction always shows the main tour
		// layout.
		if (currentPopup == 0) {
			currentPopup = R.layout.tour;
			showPopupWindow(currentPopup); 
		}
	}
	
	public void showPopupWindow(int layoutId) {
		try {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			
			// Inflated without a parent; the PopupWindow below sizes it with WRAP_CONTENT.
			contentView = mLayoutInflater.inflate(layoutId, null); 
			
			// Each layout carries only some of the buttons, so every lookup is null-checked before
			// a listener is attached.
			if (contentView.findViewById(R.id.tourTitle) != null) {
				contentView.findViewById(R.id.tourTitle).setOnClickListener(btnClick);
			}
			
			if ((Button)contentView.findViewById(R.id.goTourShare) != null) {
				((Button)contentView.findViewById(R.id.goTourShare)).setOnClickListener(btnClick);
			}
			if ((Button)contentView.findViewById(R.id.goTourSync) != null) {
				((Button)contentView.findViewById(R.id.goTourSync)).setOnClickListener(btnClick);
			}
			if ((ImageButton)contentView.findViewById(R.id.tourNext) != null) {
				((ImageButton)contentView.findViewById(R.id.tourNext)).setOnClickListener(btnClick);
			}
			if ((ImageButton)contentView.findViewById(R.id.tourPre) != null) {
				((ImageButton)contentView.findViewById(R.id.tourPre)).setOnClickListener(btnClick);
			}
			if ((ImageButton)contentView.findViewById(R.id.tourHome) != null) {
				((ImageButton)contentView.findViewById(R.id.tourHome)).setOnClickListener(btnClick);
			}
			
			mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
	
			mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
			mPopupWindow.setOutsideTouchable(true);
			
			// The popup is shown only when the activity has a decor view to anchor it to.
			if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
				mPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
				// The scroll bar is kept from fading so the sideways pages stay apparent.
				if ((HorizontalScrollView)contentView.findViewById(R.id.hsv) != null) {
					((HorizontalScrollView)contentView.findViewById(R.id.hsv)).setScrollbarFadingEnabled(false);
					((HorizontalScrollView)contentView.findViewById(R.id.hsv)).setHorizontalScrollBarEnabled(true);
					((HorizontalScrollView)contentView.findViewById(R.id.hsv)).setOnTouchListener(new View.OnTouchListener() {
				    	public int move = 0;
				    	public int down = 0;
				    	public int up = 0;
				    	// xloc holds the raw X of the first move in the current gesture; 0 means
				    	// no move has been seen, so a plain tap does nothing on release.
				    	public float xloc = 0;

					    @Override
						public boolean onTouch(View v, MotionEvent event ) {
					        switch( event.getAction() ) {
					            case MotionEvent.ACTION_DOWN: {
					            	down++;
					                break;
					            }
					            case MotionEvent.ACTION_MOVE: {
					            	move++;
					            	// remember where the swipe started
					            	if (xloc <= 0) {
					            		xloc = event.getRawX();
					            	}
					            	break;
					            }
					            case MotionEvent.ACTION_UP: {
					            	up++;
					            	if (xloc > 0) {
					            		// A finger that ends left of its start pages right, with
					            		// the same arrow handling as Next; one that ends to the
					            		// right pages left, as Pre does. Equal positions turn no
					            		// page.
					            		if (event.getRawX() < xloc) {
					            			if (((HorizontalScrollView)contentView.findViewById(R.id.hsv)).getScrollX() >= (contentView.getWidth() * 2)) {
												((ImageButton)contentView.findViewById(R.id.tourNext)).setVisibility(View.INVISIBLE);
											}
				        					((ImageButton)contentView.findViewById(R.id.tourPre)).setVisibility(View.VISIBLE);
					        				((HorizontalScrollView)contentView.findViewById(R.id.hsv)).pageScroll(View.FOCUS_RIGHT);
					        				
					        			} else if (event.getRawX() > xloc) {
					        				if (((HorizontalScrollView)contentView.findViewById(R.id.hsv)).getScrollX() <= contentView.getWidth()) {
					        					((ImageButton)contentView.findViewById(R.id.tourPre)).setVisibility(View.INVISIBLE);
											}
					        				((ImageButton)contentView.findViewById(R.id.tourNext)).setVisibility(View.VISIBLE);
					        				((HorizontalScrollView)contentView.findViewById(R.id.hsv)).pageScroll(View.FOCUS_LEFT);
					        			}
					            	}
					            	// Cleared so the next gesture records its own start point.
					            	xloc = 0;
					                break;
					            }
					        }
					        // Returning true consumes every event, so the scroller never drags by
					        // itself and moves only through pageScroll.
					        return true;
					    }
					});
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Toggles the tour text between VISIBLE and GONE; does nothing if no layout is shown or the
	 * current one has no tourContent.
	 */
	public void switchVisibleTutorialWindow() {
		if (contentView != null && (LinearLayout)contentView.findViewById(R.id.tourContent) != null) {
			if (((LinearLayout)contentView.findViewById(R.id.tourContent)).getVisibility() == View.VISIBLE) {
				((LinearLayout)contentView.findViewById(R.id.tourContent)).setVisibility(View.GONE);
			} else {
				((LinearLayout)contentView.findViewById(R.id.tourContent)).setVisibility(View.VISIBLE);
			}
		}
	}

	public void closeTour() {
		// The confirmation is offered only when the current layout has tourContent.
		if (contentView != null && (LinearLayout)contentView.findViewById(R.id.tourContent) != null) {
    		new AlertDialog.Builder(activity).setTitle(R.string.app_name)
			.setMessage(R.string.enable_tutorials)
			.setIcon(1)
			.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming hides the popup and clears the first-time flag both in the
					// running app and in the stored value, which is written here as 0.
					mPopupWindow.dismiss();
					ASUSWebstorage.isFirstTimeToUse = false;
					OOBEFlagHelper.updateFirstTimeToUseFlag(activity, 0);
				}
			})
			.show();
    	}
		
	}
	
	/**
	 * Empty hook, called after the share page is shown, that subclasses can override.
	 */
	protected void tourShareStart() {
		
	}

	/**
	 * Empty hook, called after the home button reshows the main tour page.
	 */
	protected void tourSyncStart() {
		
	}

	public void dismiss() {
		// The popup is still null if showPopupWindow failed before creating it.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	
}
