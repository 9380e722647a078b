/*
 * Shows the user's workout logs either for one month or all at once, loads them off the main
 * thread, and lets the user search, add, edit, share and delete them. onCreate wires the action
 * bar, the month arrows and the search box, picks the start month from the launching intent or
 * from saved preferences, then calls setLogsForMonth(Calendar, boolean). That method cancels any
 * running RetrieveLogsTask and starts a new one, whose onComplete hands the list to
 * setLogsForMonth(List, Calendar, boolean) to sort, store in mLogs and display. A null date means
 * "all logs" throughout, and mLogs, mDate, mIsViewingAllLogs and mIsSearching are shared by the
 * click handlers, the menu and the key handling.
 */
package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.data.WodLog;
import com.mirotia.crossfitpr.util.RequestCode;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.app.DatePickerDialog;
import com.mirotia.framework.util.AsynchronousTask;
import com.mirotia.framework.util.DateFormatter;
import com.mirotia.framework.util.LongPressMultipleHandler;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.ProgressListener;
import com.mirotia.framework.util.TextChangedListener;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.ActionBar;
import com.mirotia.framework.widget.OptionsMenu;
import com.mirotia.framework.widget.SectionListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class LogsActivity extends XFitPRActivity implements View.OnClickListener {

  /**
   * Intent extras carrying a year and a 1-based month; getDateFromIntent subtracts 1 from the
   * month before applying it to a Calendar.
   */
  public static final String EXTRA_YEAR = "log_year";
  public static final String EXTRA_MONTH = "log_month";
  /**
   * Preference keys holding the last month shown, with the month 1-based, so March is stored as 3.
   * They are written on every month-view load and read when an intent lacks the extras.
   */
  private static final String PREF_KEY_YEAR = "log_cur_year";
  private static final String PREF_KEY_MONTH = "log_cur_month";
  
  private UserInfoDb mUserInfoDb;
  private View mEmptyView;
  private View mCalendarNavigation;
  private TextView mCalendarDisplay;
  /**
   * Month currently selected. getDateFromIntent sets it to day 1, and the arrows and the picker
   * mutate it in place. It is kept while viewing all logs so that "View by Month" can return to
   * it.
   */
  private Calendar mDate;
  private ListView mListView;
  private ListView mSectionListView;
  /**
   * List behind whichever adapter was attached last; a search replaces it with the search results,
   * so click positions index the list currently on screen.
   */
  private List<WodLog> mLogs;
  /**
   * Only one retrieval is tracked at a time; setLogsForMonth cancels the previous task before
   * replacing this reference.
   */
  private RetrieveLogsTask mRetrieveLogsTask;
  /**
   * True when the last load used a null date; it decides what refreshLogs reloads, which menu
   * items appear and which delete flow runs.
   */
  private boolean mIsViewingAllLogs;
  
  private boolean mIsSearching;
  private View mActionBarSearch;
  private EditText mActionBarSearchText;

  /**
   * Tap and long-press do the same thing; both look the log up by position in mLogs, so mLogs must
   * match the adapter that is attached.
   */
  private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      WodLog log = mLogs.get(position);
      displayOptionsForLog(log);
    }
  };
  
  private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      WodLog log = mLogs.get(position);
      displayOptionsForLog(log);
      // Returning true consumes the long press, so a normal click is not delivered as well.
      return true;
    }
  };
  
  /**
   * Every edit of the search box runs a new database search with the full current text.
   */
  private TextWatcher mSearchTextWatcher = new TextChangedListener() {
    @Override
    public void onTextChanged(String s) {
      searchLogs(s);
    }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.logs);

    mUserInfoDb = new UserInfoDb(this);

    // mActionBar and mMenu, used here and in the menu methods, are provided by the base activity.
    mActionBar.setItem2(ActionBar.ItemType.MENU, new View.OnClickListener() {
      public void onClick(View v) {
        openOptionsMenu();
      }
    });
    mActionBar.setItem1(ActionBar.ItemType.ADD, new View.OnClickListener() {
      public void onClick(View view) {
        // Uses the same request code as editing, so onActivityResult handles new and edited logs
        // the same way.
        startActivityForResult(new Intent(LogsActivity.this, LogNewActivity.class), RequestCode.CREATE_LOG);
      }
    });

    mCalendarNavigation = findViewById(R.id.actionbar_logs);
    mCalendarDisplay = (TextView)mCalendarNavigation.findViewById(R.id.actionbar_logs_title);
    mActionBarSearch = findViewById(R.id.actionbar_search);
    mActionBarSearch.findViewById(R.id.actionbar_search_cancel).setOnClickListener(this);
    mActionBarSearchText = (EditText)mActionBarSearch.findViewById(R.id.actionbar_search_text);
    mActionBarSearchText.addTextChangedListener(mSearchTextWatcher);
    mListView = (ListView)findViewById(R.id.default_list);
    mSectionListView = (ListView)findViewById(R.id.section_list);
    
    mEmptyView = findViewById(android.R.id.empty);

    // Each firing on the left arrow moves mDate back one month and reloads. Calendar.add carries
    // into the year, so January 2020 becomes December 2019.
    LongPressMultipleHandler longPressLeft = new LongPressMultipleHandler(
      findViewById(R.id.actionbar_logs_left));
    longPressLeft.setDelays(500, 400);
    longPressLeft.setLongPress(new Runnable() {
      public void run() {
        mDate.add(Calendar.MONTH, -1);
        setLogsForMonth(mDate, false);
      }
    });
    
    // Mirror of the left arrow: each firing moves one month forward, so December 2019 becomes
    // January 2020.
    LongPressMultipleHandler longPressRight = new LongPressMultipleHandler(
      findViewById(R.id.actionbar_logs_right));
    longPressRight.setDelays(500, 400);
    longPressRight.setLongPress(new Runnable() {
      public void run() {
        mDate.add(Calendar.MONTH, 1);
        setLogsForMonth(mDate, false);
      }
    });
    
    mCalendarDisplay.setOnClickListener(this);

    mIsSearching = false;
    // mDate must be set before the first load, because the arrow and picker handlers and the
    // month-view path all read it.
    mDate = getDateFromIntent(getIntent());
    
    mIsViewingAllLogs = PrefsActivity.shouldViewAllLogsAtOnce(this);
    // In all-logs mode null is passed, so mDate is only used later if the user switches to month
    // view.
    setLogsForMonth(mIsViewingAllLogs ? null : mDate, false);
  }

  @Override
  public void finish() {
    // Stops any load still in flight before the activity closes.
    cancelRetrievingLogsTask();
    super.finish();
  }

  /**
   * Builds day 1 of a month. Intent extras win only when both the year and the month are present;
   * otherwise both are read from preferences, and any part that is still -1 keeps the current
   * date's value. For example, extras of year 2021 and month 3 give Calendar.MONTH 2, which is
   * March 1, 2021.
   */
  private Calendar getDateFromIntent(Intent intent) {
    Calendar date = Calendar.getInstance();
    // The day is set to 1 before the month changes, so a current day such as the 31st cannot roll
    // a lenient Calendar past a shorter month like February into the next month.
    date.set(Calendar.DATE, 1);
    int year = -1;
    int month = -1;

    if (intent != null) {
      year = intent.getIntExtra(EXTRA_YEAR, -1);
      month = intent.getIntExtra(EXTRA_MONTH, -1);
    }

    // If only one extra is present, that value is thrown away and both values come from
    // preferences.
    if (year <= -1 || month <= -1) {
      year = PrefManager.getInt(this, PREF_KEY_YEAR, -1);
      month = PrefManager.getInt(this, PREF_KEY_MONTH, -1);
    }

    if (year > -1) {
      date.set(Calendar.YEAR, year);
    }

    if (month > -1) {
      date.set(Calendar.MONTH, month - 1);
    }

    return date;
  }

  /**
   * The reference is null before the first load, and a task that has finished or is already
   * cancelled is left alone.
   */
  private void cancelRetrievingLogsTask() {
    if (mRetrieveLogsTask != null && mRetrieveLogsTask.isRunning()
        && !mRetrieveLogsTask.isCancelled()) {
      mRetrieveLogsTask.cancel(true);
    }
  }

  /**
   * Asynchronous entry point for a load. A null date loads all logs, and saveInstanceState says
   * whether the list's scroll position should survive the reload.
   */
  private void setLogsForMonth(Calendar date, boolean saveInstanceState) {
    cancelRetrievingLogsTask();
    RetrieveLogsHolder holder = new RetrieveLogsHolder();
    holder.date = date;
    holder.saveInstanceState = saveInstanceState;
    mRetrieveLogsTask = new RetrieveLogsTask(holder);
    mRetrieveLogsTask.execute((Void)null);
  }

  private void setLogsForMonth(List<WodLog> logs, Calendar date, boolean saveInstanceState) {
    // Any completed load ends search mode first, so reloading is also how a search is closed.
    endSearch();

    mLogs = logs;
    // Sorts the returned list in place using WodLog's natural ordering.
    Collections.sort(mLogs);
    // The view mode follows the date that was loaded, not the stored preference.
    mIsViewingAllLogs = (date == null);

    if (mIsViewingAllLogs) {
      mCalendarNavigation.setVisibility(View.GONE);
    } else {
      // Calendar.MONTH is 0-based, so 1 is added before storing, for the title and for the
      // database calls.
      PrefManager.setInt(this, PREF_KEY_YEAR, date.get(Calendar.YEAR));
      PrefManager.setInt(this, PREF_KEY_MONTH, date.get(Calendar.MONTH) + 1);
      mCalendarNavigation.setVisibility(View.VISIBLE);
      StringBuilder dtText = new StringBuilder();
      dtText.append(DateFormatter.getMonthName(date.get(Calendar.MONTH) + 1));
      dtText.append(" ");
      dtText.append(date.get(Calendar.YEAR));
      mCalendarDisplay.setText(dtText.toString());
    }

    if (mLogs.size() > 0) {
      mEmptyView.setVisibility(View.GONE);
      WodLogAdapter logAdapter = new WodLogAdapter(LogsActivity.this, mLogs);
      
      if (mIsViewingAllLogs) {
        mIsViewingAllLogs = true;
        // The scroll state is captured before setAdapter replaces the adapter and resets the
        // position. It is restored only when the caller asked for it, as after an edit or a single
        // delete.
        Parcelable listState = mSectionListView.onSaveInstanceState();
        // The R.id.listView container holds the sectioned list; it and mListView are shown in
        // turn, never together.
        findViewById(R.id.listView).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        SectionListView.Adapter dividerAdapter = new SectionListView.Adapter(LogsActivity.this,
          getLayoutInflater(), logAdapter);
        mSectionListView.setAdapter(dividerAdapter);
        if (saveInstanceState) {
          mSectionListView.onRestoreInstanceState(listState);
        }
        // In all-logs mode the click listeners go on the divider adapter rather than on the
        // ListView.
        dividerAdapter.setOnItemClickListener(mItemClickListener);
        dividerAdapter.setOnItemLongClickListener(mItemLongClickListener);
      } else {
        mIsViewingAllLogs = false;
        Parcelable listState = mListView.onSaveInstanceState();
        findViewById(R.id.listView).setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(logAdapter);
        if (saveInstanceState) {
          mListView.onRestoreInstanceState(listState);
        }
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
      }
      
    } else {
      // With no logs both lists are hidden and only the empty view shows.
      findViewById(R.id.listView).setVisibility(View.GONE);
      mListView.setVisibility(View.GONE);
      mEmptyView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reloads whichever mode is active; month view always reloads from mDate.
   */
  private void refreshLogs(boolean saveInstanceState) {
    if (mIsViewingAllLogs) {
      setLogsForMonth(null, saveInstanceState);
    } else {
      setLogsForMonth(mDate, saveInstanceState);
    }
  }

  private void selectMonth() {
    // The picker is seeded with a 1-based month and day 1. Its callback returns a 1-based month,
    // which is converted back to Calendar's 0-based month.
    DatePickerDialog dialog = new DatePickerDialog(this, false, mDate.get(Calendar.YEAR),
        mDate.get(Calendar.MONTH) + 1, 1);
    dialog.executeDateSelection(new DatePickerDialog.DateChosenListener() {
      public void onDateChosen(int year, int monthOfYear, int dayOfMonth) {
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear - 1);
        setLogsForMonth(mDate, false);
      }
    });
  }

  /**
   * In month view the dialog always appears, even when the shown month is empty, because other
   * months may still hold logs. In all-logs view it appears only when there are logs.
   */
  private void deleteAllLogs() {
    if (!mIsViewingAllLogs || mLogs.size() > 0) {
      AlertDialog confirmDelete = new AlertDialog(this);
      confirmDelete.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
      confirmDelete.setMessage("Are you sure you want to delete all of "
          + "your logs? This action cannot be undone.");
      confirmDelete.setPositiveButton("Delete All", new Runnable() {
        public void run() {
          mUserInfoDb.deleteAllLogs(new Runnable() {
            @Override
            public void run() {
              // The refresh runs as the database's completion callback, so the list reloads only
              // after the deletion finishes.
              refreshLogs(false);
            }
          });
        }
      });
      confirmDelete.setNegativeButton("Cancel", null);
      confirmDelete.show();
    }
  }

  /**
   * Offered only when the shown month has logs. The year and month are read from mDate again when
   * the user confirms.
   */
  private void deleteCurrentMonthLogs() {
    if (mLogs.size() > 0) {
      AlertDialog confirmDelete = new AlertDialog(this);
      confirmDelete.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
      confirmDelete.setMessage("Are you sure you want to delete all of "
          + "your logs for " + DateFormatter.getMonthName(mDate.get(Calendar.MONTH) + 1) + " "
          + mDate.get(Calendar.YEAR) + "? This action cannot be undone.");
      confirmDelete.setPositiveButton("Delete All", new Runnable() {
        public void run() {
          mUserInfoDb.deleteAllLogsForMonth(mDate.get(Calendar.YEAR), mDate
            .get(Calendar.MONTH) + 1, new Runnable() {
            @Override
            public void run() {
              refreshLogs(false);
            }
          });
        }
      });
      confirmDelete.setNegativeButton("Cancel", null);
      confirmDelete.show();
    }
  }

  private void alertDeleteTypes() {
    AlertDialog deleteTypes = new AlertDialog(this);
    deleteTypes.setTitle("Delete Logs", R.drawable.ic_dialog_alert);

    // Index 0 deletes everything and index 1 deletes the shown month; the month label is fixed
    // when the dialog is built.
    AlertDialog.AlertDialogItem[] menuItems = { new AlertDialog.AlertDialogItem("Delete All"),
        new AlertDialog.AlertDialogItem("Delete " + DateFormatter.getMonthName(mDate.get(Calendar.MONTH) + 1)
            + " " + mDate.get(Calendar.YEAR) + " logs") };
    AlertDialog.AlertDialogAdapter adapter = new AlertDialog.AlertDialogAdapter(this, menuItems);
    deleteTypes.setAdapter(adapter, new AlertDialog.SimpleOnListItemSelectedListener() {
      @Override
      public void multipleItemsSelected(Integer[] positions) {
      }

      @Override
      public void itemSelected(int itemId, long rowId) {
        if (itemId == 0) {
          deleteAllLogs();
        } else if (itemId == 1) {
          deleteCurrentMonthLogs();
        }
      }
    });
    deleteTypes.show();
  }

  private void editLog(WodLog log) {
    final Intent intent = new Intent(LogsActivity.this, LogNewActivity.class);
    // The log's data is copied into the intent, and the CREATE_LOG request code is reused, so the
    // result is handled like a new log.
    log.getLogFiller().putToIntent(intent);
    startActivityForResult(intent, RequestCode.CREATE_LOG);
  }

  private void deleteLog(final WodLog log) {
    AlertDialog confirmDelete = new AlertDialog(LogsActivity.this);
    confirmDelete.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
    confirmDelete.setMessage("Are you sure you want to delete "
        + "this log? This action cannot be undone.");
    confirmDelete.setPositiveButton("Delete", new Runnable() {
      public void run() {
        // Unlike the bulk deletes, no callback is passed here; the refresh right after keeps the
        // scroll position.
        mUserInfoDb.deleteLog(log);
        refreshLogs(true);
      }
    });
    confirmDelete.setNegativeButton("Cancel", null);
    confirmDelete.show();
  }

  private void displayOptionsForLog(final WodLog log) {
    AlertDialog dialog = new AlertDialog(this);
    dialog.setTitle(log.getName() + " (" + DateFormatter.formatDateSimple(log.getDate()) + "):");
    
    // Items 0 to 3 are always present. Item 4 is added only for a non-blank name that differs from
    // WodLog.DEFAULT_NAME, so position 4 can only be chosen in that case.
    List<AlertDialog.AlertDialogItem> dialogItems = new ArrayList<AlertDialog.AlertDialogItem>();
    dialogItems.add(new AlertDialog.AlertDialogItem(LogsActivity.this, "More info", R.drawable.ic_dialogitem_info));
    dialogItems.add(new AlertDialog.AlertDialogItem(LogsActivity.this, "Share", R.drawable.ic_dialogitem_share));
    dialogItems.add(new AlertDialog.AlertDialogItem(LogsActivity.this, "Edit", R.drawable.ic_dialogitem_edit));
    dialogItems.add(new AlertDialog.AlertDialogItem(LogsActivity.this, "Delete", R.drawable.ic_dialogitem_delete));
    
    String trimmedName = log.getName() == null ? "" : log.getName().trim();
    if (trimmedName.length() > 0 && !trimmedName.equalsIgnoreCase(WodLog.DEFAULT_NAME)
        && !trimmedName.equals(WodLog.DEFAULT_NAME)) {
      dialogItems.add(new AlertDialog.AlertDialogItem(LogsActivity.this,
          "View All Logs For " + log.getName(), R.drawable.ic_dialogitem_search));
    }
    
    AlertDialog.AlertDialogAdapter adapter = new AlertDialog.AlertDialogAdapter(this, dialogItems);
    dialog.setAdapter(adapter, new AlertDialog.SimpleOnListItemSelectedListener() {
      @Override
      public void multipleItemsSelected(Integer[] positions) {
      }

      @Override
      public void itemSelected(int position, long id) {
        if (position == 0) {
          AlertDialog viewDialog = new AlertDialog(LogsActivity.this);
          viewDialog.setTitle(log.getName().length() == 0 ? WodLog.DEFAULT_NAME : log.getName(),
              R.drawable.ic_dialog_wod);
          // Builds an HTML message: the type, the description and the notes, each skipped when
          // empty. Newlines become <br /> because the message is markup, and the notes are shown
          // bold and coloured.
          String txt = "";
          txt += (log.getWodType().length() == 0) ? "" : log.getWodType() + "<br /><br />";
          txt += (log.getDescription().length() == 0) ? "" : log.getDescription()
              .replace("\n", "<br />") + "<br /><br />";
          txt += (log.getNotes().length() == 0) ? "" : "<b><font color=\"#2EABEE\">"
              + log.getNotes().replace("\n", "<br />") + "</font></b>";
          viewDialog.setMessage(txt);

          viewDialog.setPositiveButton("Edit", new Runnable() {
            public void run() {
              editLog(log);
            }
          });

          viewDialog.setNegativeButton("Close", null);
          viewDialog.show();

        } else if (position == 1) {
          log.share(LogsActivity.this);
        } else if (position == 2) {
          editLog(log);
        } else if (position == 3) {
          deleteLog(log);
        } else if (position == 4) {
          // The watcher is removed while the text is set, so setText does not start a second
          // search; the search then runs once with the trimmed name, which stays visible in the
          // box.
          mActionBarSearchText.removeTextChangedListener(mSearchTextWatcher);
          mActionBarSearchText.setText(log.getName().trim());
          mActionBarSearchText.addTextChangedListener(mSearchTextWatcher);
          searchLogs(log.getName().trim());
        }
      }
    });
    dialog.show();
  }
  
  /**
   * Enters search mode with the calendar bar and both lists hidden and the empty view showing
   * until results arrive.
   */
  private void startSearch() {
    mIsSearching = true;
    mCalendarNavigation.setVisibility(View.GONE);
    mActionBarSearch.setVisibility(View.VISIBLE);
    
    findViewById(R.id.listView).setVisibility(View.GONE);
    mListView.setVisibility(View.GONE);
    mEmptyView.setVisibility(View.VISIBLE);
  }
  
  /**
   * Leaves the search text as it is; the next search start clears it.
   */
  private void endSearch() {
    mIsSearching = false;
    mActionBarSearch.setVisibility(View.GONE);
    Utility.hideKeyboard(this);
  }
  
  /**
   * Starts a search indirectly: clearing the text fires the watcher, which calls searchLogs("")
   * and so startSearch.
   */
  private void searchLogs() {
    mActionBarSearchText.setText("");
    mActionBarSearchText.requestFocus();
  }
  
  /**
   * The database is queried directly and the result replaces mLogs. Results always use the plain
   * list, even when the search began in all-logs mode.
   */
  private void searchLogs(String query) {
    startSearch();
    
    // An empty query shows nothing rather than every log.
    if (query.length() <= 0) {
      mListView.setVisibility(View.GONE);
      mEmptyView.setVisibility(View.VISIBLE);
    } else {
      mLogs = mUserInfoDb.getLogsUsingSearchQuery(query);
      Collections.sort(mLogs);
      
      if (mLogs.size() <= 0) {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
      } else {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mListView.setAdapter(new WodLogAdapter(LogsActivity.this, mLogs));
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.actionbar_logs_title:
        selectMonth();
        break;
      // Cancelling reloads the current mode, and that reload ends the search.
      case R.id.actionbar_search_cancel:
        refreshLogs(false);
        break;
    }
  }
  
  /**
   * RequestCode.CREATE_LOG is shared by every launch of LogNewActivity. In month view, a returned
   * intent selects the month from its extras. A result lacking either extra falls back to the
   * saved month. In all-logs view, or with no intent, the current view reloads and keeps its
   * scroll position.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode == RESULT_OK) {
      if (requestCode == RequestCode.CREATE_LOG) {
        if(intent != null && !mIsViewingAllLogs) {
          mDate = getDateFromIntent(intent);
          setLogsForMonth(mDate, true);
        } else {
          refreshLogs(true);
        }
      }
    }
  }

  @Override
  public void openOptionsMenu() {
    // The menu is rebuilt each time it opens. Its ids 0 to 5 are the ones matched in
    // onMenuItemSelected, and search mode offers only "End Search".
    mMenu.resetMenuItems();
    
    if (mIsSearching) {
      mMenu.setItemsPerLineInPortraitOrientation(1);
      mMenu.addMenuItem(5, "End Search", R.drawable.ic_menu_exit);
    } else {
      mMenu.setItemsPerLineInPortraitOrientation(4);
      mMenu.addMenuItem(0, "New Log", R.drawable.ic_menu_add);
      mMenu.addMenuItem(1, "Search", R.drawable.ic_menu_search);
      mMenu.addMenuItem(2, "Delete", R.drawable.ic_menu_delete);
      if (mIsViewingAllLogs) {
        mMenu.addMenuItem(3, "View by Month", R.drawable.ic_menu_date);
      } else {
        mMenu.addMenuItem(4, "View All Logs", R.drawable.ic_menu_more);
      }
    }
    mMenu.show();
  }

  @Override
  public void onMenuItemSelected(OptionsMenu.OptionsMenuItem menuItem) {
    switch (menuItem.getId()) {
      case 0:
        startActivityForResult(new Intent(this, LogNewActivity.class), RequestCode.CREATE_LOG);
        break;
      case 1:
        //start searching
        searchLogs();
        break;
      case 2:
        if (mIsViewingAllLogs) {
          deleteAllLogs();
        } else {
          alertDeleteTypes();
        }
        break;
      case 3:
        // Switching mode also saves the preference, so the next launch opens in the same mode.
        setLogsForMonth(mDate, false);
        PrefsActivity.setShouldViewAllLogsAtOnce(LogsActivity.this, false);
        break;
      case 4:
        setLogsForMonth(null, false);
        PrefsActivity.setShouldViewAllLogsAtOnce(LogsActivity.this, true);
        break;
      case 5:
        //end searching
        refreshLogs(false);
        break;
    }
  }
  
  /**
   * While searching, Back and the search key both end the search instead of their default action.
   * Otherwise the search key starts a search and Back falls through to the base class.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = true;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (mIsSearching) {
        refreshLogs(false);
      } else {
        handled = super.onKeyDown(keyCode, event);
      }
    } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      if (mIsSearching) {
        refreshLogs(false);
      } else {
        searchLogs();
      }
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }
  
  /**
   * Loads logs for one month, or all logs when the holder's date is null, then passes the result
   * to the UI-side setLogsForMonth. The progress bar is used only for large all-logs loads.
   */
  private class RetrieveLogsTask extends AsynchronousTask<Void, List<WodLog>> {
    
    public static final int MAX_PROGRESS_THRESHOLD = 60;
    private RetrieveLogsHolder mHolder;
    private int mMaxProgress;
    
    public RetrieveLogsTask(RetrieveLogsHolder holder) {
      mHolder = holder;
    }
    
    @Override
    protected List<WodLog> doInBackground(Void params) {
      if (mHolder.date == null) {
        return mUserInfoDb.getAllLogs(new ProgressListener() {
          @Override
          public void maxProgressDetermined(int max) {
            mMaxProgress = max;
            // The bar is shown only above 60 items. For example, 40 logs show no bar, while 100
            // logs set the maximum to 100 and report progress.
            if (mMaxProgress > MAX_PROGRESS_THRESHOLD) {
              mActionBar.setProgressMax(max);
            }
          }
          @Override
          public void handleProgress(int progress) {
            if (mMaxProgress > MAX_PROGRESS_THRESHOLD) {
              mActionBar.setProgress(progress);
            }
          }
          @Override
          public void onComplete() {
            mActionBar.hideProgressBar();
          }
        });
      } else {
        // The month is passed 1-based, as in the preferences.
        return mUserInfoDb.getLogsForMonth(mHolder.date.get(Calendar.YEAR), mHolder.date.get(Calendar.MONTH) + 1);
      }
    }
    
    @Override
    protected void onComplete(List<WodLog> response) {
      // The bar is hidden only if it was shown, that is, only when the count passed the threshold.
      if (mMaxProgress > MAX_PROGRESS_THRESHOLD) {
        mActionBar.hideProgressBar();
      }
      // A null date in the holder keeps the view in all-logs mode.
      setLogsForMonth(response, mHolder.date, mHolder.saveInstanceState);
    }
  }
  
  /**
   * Row adapter that reuses inflated rows through a tag holder, so the view lookups run only once
   * per new row. The date line is always shown and the image is always hidden.
   */
  private class WodLogAdapter extends ArrayAdapter<WodLog> {

    private List<WodLog> mItems;
    private int mLayoutResourceId = R.layout.list_item_row;

    public WodLogAdapter(Context context, List<WodLog> items) {
      super(context, R.layout.list_item_row, items);
      mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      WodLogHolder holder = null;
      View v = convertView;

      if (v == null) {
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        v = inflater.inflate(mLayoutResourceId, parent, false);
        holder = new WodLogHolder();

        holder.title = (TextView)v.findViewById(R.id.title);
        holder.date = (TextView)v.findViewById(R.id.title_description);
        holder.date.setVisibility(View.VISIBLE);
        holder.subtitle = (TextView)v.findViewById(R.id.subtitle);
        holder.image = (ImageView)v.findViewById(R.id.image);
        holder.image.setVisibility(View.GONE);
        
        v.setTag(holder);
      } else {
        holder = (WodLogHolder)v.getTag();
      }

      WodLog log = mItems.get(position);

      String title = log.getNameForDisplay();
      // The display name goes through Html.fromHtml, so markup in it is rendered rather than shown
      // as text.
      holder.title.setText(Html.fromHtml(title));
      // The date format is read from preferences for every row, so a changed setting applies on
      // the next redraw.
      holder.date.setText(DateFormatter.formatDateNumbers(log.getDate(), PrefsActivity.getDateFormat(getContext())));
      // The notes double as the score line, and empty notes show a placeholder.
      holder.subtitle.setText(log.getNotes().length() <= 0 ? "[no score]" : log.getNotes());

      return v;
    }

    private class WodLogHolder {
      TextView title;
      TextView date;
      TextView subtitle;
      ImageView image;
    }
  }
  
  /**
   * Bundles the task's arguments: the month to load, with null for all logs, and whether to
   * restore the scroll position.
   */
  private static class RetrieveLogsHolder {
    private Calendar date;
    private boolean saveInstanceState;
  }
}
