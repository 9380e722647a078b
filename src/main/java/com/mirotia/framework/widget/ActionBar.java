/*
 * Drives a custom action bar made of views already in the activity's layout: a title or logo, a
 * progress bar, a spinner and three image buttons. The animation, progress and spinner methods
 * post their work to a Handler made in the constructor, so they run in call order on that thread.
 * The title, logo, theme and item methods change views at once, on the caller's thread. Several
 * callers can share the spinner: each startSpinner records an id, and the spinner keeps running
 * until every id is stopped or an override stop clears them.
 */
package com.mirotia.framework.widget;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirotia.framework.R;

import java.util.ArrayList;

public class ActionBar {

	public static class ItemType {
		public static ItemType ADD = new ItemType(R.drawable.ic_actionbar_add);
		public static ItemType DELETE = new ItemType(R.drawable.ic_actionbar_delete);
		public static ItemType EDIT = new ItemType(R.drawable.ic_actionbar_edit);
		public static ItemType WARNING = new ItemType(R.drawable.ic_actionbar_warning);
		public static ItemType REFRESH = new ItemType(R.drawable.ic_actionbar_refresh);
		public static ItemType MENU = new ItemType(R.drawable.ic_actionbar_menu);
		public static ItemType SEARCH = new ItemType(R.drawable.ic_actionbar_search);
		public static ItemType MUTE = new ItemType(R.drawable.ic_actionbar_mute);
		public static ItemType UNMUTE = new ItemType(R.drawable.ic_actionbar_unmute);

		private int mIconResource;
		
		public ItemType(int iconResource) {
			mIconResource = iconResource;
		}
		
		public int getIconResource() {
			return mIconResource;
		}
	}
	
	private Activity mActivity;
	private Handler mHandler;
	private View mActionBarContainer;
	private TextView mTitleView;
	private ImageView mLogoView;
	private ProgressBar mProgressBar;
	private ArrayList<Integer> mSpinnerProcesses;
	private ImageView mSpinnerView;
	private AnimationDrawable mSpinnerAnimation;
	
	public ActionBar(Activity activity) {
		mActivity = activity;
		
		// Handler() binds to the Looper of the thread running this constructor, and every runnable
		// posted below runs there, one at a time, in post order.
		mHandler = new Handler();

		mActionBarContainer = mActivity.findViewById(R.id.actionbar);
		mTitleView = (TextView)mActivity.findViewById(R.id.actionbar_title);
		mLogoView = (ImageView)mActivity.findViewById(R.id.actionbar_logo);

		mSpinnerProcesses = new ArrayList<Integer>();
		mSpinnerView = (ImageView)mActivity.findViewById(R.id.actionbar_spinner);
		mSpinnerView.setBackgroundResource(R.drawable.spinner);

		mProgressBar = (ProgressBar)mActivity.findViewById(R.id.actionbar_progress);
		// Max 1 with progress 1 starts the bar full, which is the state that setProgress with
		// autoHide treats as finished.
		mProgressBar.setMax(1);
		mProgressBar.setProgress(1);
	}

   /**
    * Applies one selector to all three item buttons and separate backgrounds to the bar and its
    * three shine strips.
    */
   public void setTheme(int actionBarBackgroundResource, int actionBarTopColor, int actionBarBottomColor1, int actionBarBottomColor2, int actionBarItemSelectorResource) {
      mActionBarContainer.findViewById(R.id.actionbar_background).setBackgroundResource(actionBarBackgroundResource);
      mActionBarContainer.findViewById(R.id.top_shine).setBackgroundResource(actionBarTopColor);
      mActionBarContainer.findViewById(R.id.bottom_shine_1).setBackgroundResource(actionBarBottomColor1);
      mActionBarContainer.findViewById(R.id.bottom_shine_2).setBackgroundResource(actionBarBottomColor2);
      mActionBarContainer.findViewById(R.id.actionbar_item1).setBackgroundResource(actionBarItemSelectorResource);
      mActionBarContainer.findViewById(R.id.actionbar_item2).setBackgroundResource(actionBarItemSelectorResource);
      mActionBarContainer.findViewById(R.id.actionbar_item3).setBackgroundResource(actionBarItemSelectorResource);
   }
	
	public void setTitle(String title) {
		// The title is parsed as HTML, and it replaces the logo, just as setLogo replaces the
		// title.
		mTitleView.setText(Html.fromHtml(title));
		mTitleView.setVisibility(View.VISIBLE);
		mLogoView.setVisibility(View.GONE);
	}
	
	public void hideTitle() {
		mHandler.post(new Runnable() {
			public void run() {
		      // The check keeps a repeat call from replaying the fade-out on a title that is
		      // already hidden. showTitle has no such check and fades in on every call.
		      if (mTitleView.getVisibility() != View.INVISIBLE) {
		         mTitleView.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
		         mTitleView.setVisibility(View.INVISIBLE);
		      }			
			}
		});
	}
	
	public void showTitle() {
		mHandler.post(new Runnable() {
			public void run() {
		      mTitleView.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
		      mTitleView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void setLogo(int logoResourceId) {
		mLogoView.setImageResource(logoResourceId);
		mLogoView.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.GONE);
	}

	public void setProgress(int progressVal) {
		setProgress(progressVal, true);
	}
	
	/**
	 * 
	 * Sets the progress to be displayed
	 * 
	 * @param progressVal The progress value, clamped between 0 and the current maximum.
	 * @param autoHide If the progressVal is the same as progressMax, then the progress bar is automatically hidden.
	 */
	public void setProgress(final int progressVal, final boolean autoHide) {
		mHandler.post(new Runnable() {
			public void run() {
				// Clamped when this runs, after any setProgressMax posted before it, so from max 1,
				// setProgress(5) right after setProgressMax(10) gives 5.
				final int progress = Math.max(0, Math.min(mProgressBar.getMax(), progressVal));
				// With max 10, setProgress(10) hides the bar and setProgress(4) shows it if it is
				// hidden; without autoHide, visibility is left alone. Both helpers post again, so
				// the visibility change lands after the value set below.
				if (autoHide) {
				   if (progress == mProgressBar.getMax()) {
				      hideProgressBar();
				   } else if (mProgressBar.getVisibility() != View.VISIBLE) {
				      showProgressBar();
				   }
				}
				mProgressBar.setProgress(progress);
			}
		});
	}
	
	public int getProgressPercentage() {
		// Reads the bar directly, so a setProgress or setProgressMax that is still queued is not
		// reflected. Example: 3 of max 8 gives 0.375 * 100 = 37.5, cast to 37. With max 0 and
		// progress 0, 0.0 / 0 is NaN, which casts to 0.
		int percent = (int)((mProgressBar.getProgress() * 1.0 / mProgressBar.getMax()) * 100);
		percent = Math.max(0, Math.min(100, percent));
		return percent;
	}

   public void hideProgressBar() {
      mHandler.post(new Runnable() {
         public void run() {
            if (mProgressBar.getVisibility() != View.INVISIBLE) {
               mProgressBar.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
               mProgressBar.setVisibility(View.INVISIBLE);
            }
         }
      });
   }

   public void showProgressBar() {
      mHandler.post(new Runnable() {
         public void run() {
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
            mProgressBar.setVisibility(View.VISIBLE);
         }
      });
   }	

	public void setProgressMax(int progressMaxVal) {
		// Negative maximums become 0. With max 0, every later setProgress clamps to 0, which
		// equals the max, so autoHide hides the bar.
		progressMaxVal = Math.max(0, progressMaxVal);
		
		final int progressMax = progressMaxVal;
		mHandler.post(new Runnable() {
			public void run() {
				mProgressBar.setMax(progressMax);
			}
		});
	}

   public void setItem1(ItemType itemType, View.OnClickListener listener) {
      setItem(R.id.actionbar_item1, itemType, listener);
   }

   public void setItem2(ItemType itemType, View.OnClickListener listener) {
      setItem(R.id.actionbar_item2, itemType, listener);
   }

   public void setItem3(ItemType itemType, View.OnClickListener listener) {
      setItem(R.id.actionbar_item3, itemType, listener);
   }

   private ImageButton setItem(int viewId, ItemType itemType, View.OnClickListener listener) {
      // Each call shows the button and replaces its icon and listener, so only the latest listener
      // for a slot is kept.
      ImageButton item = (ImageButton)mActionBarContainer.findViewById(viewId);

      int imageResource = itemType.getIconResource();
      
      item.setVisibility(View.VISIBLE);
      item.setImageResource(imageResource);
      item.setOnClickListener(listener);
      
      return item;
   }
	
   public void hideItem1(boolean resetClickListener) {
      hideItem(R.id.actionbar_item1, resetClickListener);
   }

   public void hideItem2(boolean resetClickListener) {
      hideItem(R.id.actionbar_item2, resetClickListener);
   }

   public void hideItem3(boolean resetClickListener) {
      hideItem(R.id.actionbar_item3, resetClickListener);
   }

   private void hideItem(int itemResource, boolean resetClickListener) {
      // GONE frees the button's space. With resetClickListener false, the old listener survives,
      // and showItem brings the button back still working.
      View v = mActionBarContainer.findViewById(itemResource);
      if (v != null) {
         v.setVisibility(View.GONE);
         
         if (resetClickListener) {
            v.setOnClickListener(null);
         }
      }
   }
   
   public void showItem1() {
      showItem(R.id.actionbar_item1);
   }

   public void showItem2() {
      showItem(R.id.actionbar_item2);
   }

   public void showItem3() {
      showItem(R.id.actionbar_item3);
   }

   private void showItem(int itemResource) {
      View v = mActionBarContainer.findViewById(itemResource);
      if (v != null) {
         v.setVisibility(View.VISIBLE);
      }
   }
	
	/**
	 * Starts the spinner.  Use the returned id for stopSpinner(id) to stop the spinner.  Only
	 * when all spinnerProcesses are stopped will the spinner stop animating.
	 * @return The id of the spinner process that was started.
	 */
	public int startSpinner() {
		// The id is the list size read before the posted add runs, so ids are not unique. Two
		// calls made before the first add has run both get 0. After start, start, stop(0), the
		// list holds [1], and the next start gets 1 again. Duplicates still balance, because each
		// stop removes one matching entry.
		final int processId = mSpinnerProcesses.size();
		
		mHandler.post(new Runnable() {
			public void run() {
				mSpinnerProcesses.add(processId);
				
				// Only id 0, meaning the list was empty at the call, shows the view and starts the
				// animation; later ids just join the list.
				if (processId <= 0) {
			      mSpinnerView.setVisibility(View.VISIBLE);
					mSpinnerView.post(new Runnable() {
						public void run() {
							mSpinnerAnimation = (AnimationDrawable)mSpinnerView.getBackground();
							mSpinnerAnimation.start();
							mSpinnerAnimation.stop();		
							mSpinnerAnimation.start();
						}
					});
				}
			}
		});
		return processId;
	}
	
	/**
	 * 
	 * Stops the spinner based on the specified processId.  This process id is only removed
	 * from the spinnerProcesses array.  That is, the spinner will not stop spinning until
	 * ALL spinnerProcesses are stopped by ALL the system processes that start the spinner.
	 * 
	 * @param processId The id returned by startSpinner().
	 */
	public void stopSpinner(final int processId) {
		// Posted like the add in startSpinner, so it runs after that add, on the same thread.
		mHandler.post(new Runnable() {
			public void run() {
				// Boxing selects List.remove(Object), which removes the first entry equal to the
				// id; the int form would remove by index instead. An id that is not in the list
				// changes nothing.
				mSpinnerProcesses.remove(new Integer(processId));
			}
		});
		// Posted after the remove, so its check sees the list without this id and hides the
		// spinner only when no ids remain.
		stopSpinner(false);
	}

	/**
	 * 
	 * This method is a bit more aggressive about stopping the spinner...
	 * 
	 * @param overrideProcessIds Should all spinner processes be stopped regardless of the spinner processes array state?
	 */
	public void stopSpinner(final boolean overrideProcessIds) {
		mHandler.post(new Runnable() {
			public void run() {
				// With override true, the animation stops and the view hides even while ids
				// remain, and the list is cleared, so the next startSpinner gets 0 and starts the
				// animation again. mSpinnerAnimation stays null until a spinner first starts,
				// hence the null check.
				if (overrideProcessIds || mSpinnerProcesses.size() <= 0) {
					if (mSpinnerAnimation != null) {
						if (mSpinnerAnimation.isRunning()) {
							mSpinnerAnimation.stop();
						}
					}
					if (mSpinnerView != null) {
						mSpinnerView.setVisibility(View.GONE);
					}
				}
				
				if (overrideProcessIds) {
					mSpinnerProcesses.clear();
				}
			}
		});
	}
}
