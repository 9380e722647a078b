package com.mirotia.framework.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirotia.framework.R;
import com.mirotia.framework.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A Dialog that has a highly customizable look-and-feel, with a title, message, list,
 * custom view and up to three buttons.
 */
public class AlertDialog extends Dialog {

    private LinearLayout titleContainer;
    private ImageView titleIcon;
    private TextView title;
    private TextView message;
    private LinearLayout viewContent;
    private LinearLayout buttonContainer;
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;
    private ListView listView;

    /**
     * Set only when list taps do not dismiss the dialog. dismiss() runs it to report the
     * selection. The negative button clears it first, so cancelling reports nothing.
     */
    private Runnable pendingRunnableOnDismiss;

    private boolean dismissDialogOnListItemSelection;

    public AlertDialog(Context context) {
        super(context, R.style.Theme_AlertDialog);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        titleContainer = (LinearLayout)findViewById(R.id.title_container);
        titleIcon = (ImageView)findViewById(R.id.dialog_icon);
        title = (TextView)findViewById(R.id.dialog_title);
        message = (TextView)findViewById(R.id.dialog_message);
        viewContent = (LinearLayout)findViewById(R.id.view_content);
        buttonContainer = (LinearLayout)findViewById(R.id.button_container);
        positiveButton = (Button)findViewById(R.id.positive_button);
        neutralButton = (Button)findViewById(R.id.neutral_button);
        negativeButton = (Button)findViewById(R.id.negative_button);
        listView = (ListView)findViewById(R.id.list_view);

        dismissDialogOnListItemSelection = true;
        pendingRunnableOnDismiss = null;

        // Every section starts hidden. A section appears only once its setter receives a non-null
        // value.
        setTitle(null);
        setMessage(null);
        setAdapter(null, null);
        setView(null);
        setCancelable(true);
    }

    /**
     * Sets the view to be displayed below the message and list view, but above the buttons.
     * 
     * @param view The view to display in the dialog.
     */
    public void setView(View view) {
        // Only one custom view is held at a time. Each call replaces the previous one.
        viewContent.removeAllViews();

        if (view != null) {
            viewContent.addView(view);
            findViewById(R.id.view_content_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.view_content_container).setVisibility(View.GONE);
        }
    }

    public void setTitle(String titleString) {
        setTitle(titleString, 0);
    }

    /**
     * Set the title of the AlertDialog and title icon
     * 
     * @param titleString
     */
    public void setTitle(String titleString, int iconResourceId) {
        // An id of 0 means no icon.
        if (iconResourceId != 0) {
            this.setTitle(titleString, getContext().getResources().getDrawable(iconResourceId));
        } else {
            this.setTitle(titleString, null);
        }
    }

    /**
     * Set the title and title icon for the dialog
     * 
     * @param titleString
     * @param titleIconDrawable
     */
    public void setTitle(String titleString, Drawable titleIconDrawable) {
        if (titleString != null) {
            titleContainer.setVisibility(View.VISIBLE);
            title.setText(titleString);
        } else {
            titleContainer.setVisibility(View.GONE);
        }

        // A null drawable keeps whatever icon was set before.
        if (titleIconDrawable != null) {
            titleIcon.setImageDrawable(titleIconDrawable);
        }
    }

    /**
     * Sets the message (the text below the title, and above the buttons)
     * 
     * <br /><br />
     * This setter replaces all new line characters with html breaks by default
     * 
     * @param messageString The message string to be displayed
     */
    public void setMessage(String messageString) {
        if (messageString != null) {
            message.setVisibility(View.VISIBLE);
            // The message is rendered as HTML, which collapses newlines, so they become breaks. A
            // literal '<' or '&' in the text is read as markup.
            String htmlMessageString = messageString.replace("\n", "<br />");
            message.setText(Html.fromHtml(htmlMessageString));
        } else {
            message.setVisibility(View.GONE);
        }
    }

    /**
     * Set the positive button for the dialog and an associated {@link Runnable}
     * 
     * @param buttonTitle the button title. If null or empty, the button is not displayed.
     * @param runnable the runnable to be run when the button is pressed
     */
    public void setPositiveButton(String buttonTitle, final Runnable runnable) {
        // A title that is only whitespace counts as empty. Hiding the button also removes its
        // listener.
        if (buttonTitle != null && buttonTitle.trim().length() > 0) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(buttonTitle);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // dismiss() runs first, so any pending list selection is reported before this
                    // button's runnable.
                    dismiss();

                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });

            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setOnClickListener(null);
            positiveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Set the neutral button for the dialog and an associated {@link Runnable}
     * 
     * @param buttonTitle the button title. If null or empty, the button is not displayed.
     * @param runnable the runnable to be run when the button is pressed
     */
    public void setNeutralButton(String buttonTitle, final Runnable runnable) {
        if (buttonTitle != null && buttonTitle.trim().length() > 0) {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(buttonTitle);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();

                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });

            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            neutralButton.setOnClickListener(null);
            neutralButton.setVisibility(View.GONE);
        }
    }

    /**
     * Set the negative button for the dialog and an associated {@link Runnable}
     * 
     * @param buttonTitle the button title. If null or empty, the button is not displayed.
     * @param runnable the runnable to be run when the button is pressed
     */
    public void setNegativeButton(String buttonTitle, final Runnable runnable) {
        if (buttonTitle != null && buttonTitle.trim().length() > 0) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(buttonTitle);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Drops the pending list selection so that cancelling does not report it.
                    pendingRunnableOnDismiss = null;
                    dismiss();

                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });

            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setOnClickListener(null);
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses the dialog when one of the list items is selected.
     * 
     * <p>
     * Dismisses the dialog by default.
     * </p>
     * 
     * @param shouldDismiss true to dismiss the dialog when an item is selected, false to not
     */
    public void setDismissDialogOnListItemSelection(boolean shouldDismiss) {
        dismissDialogOnListItemSelection = shouldDismiss;
    }

    /**
     * Sets the adapter and onListItemSelectedListener for the list view in the dialog.
     * 
     * @param adapter the adapter of the list items
     * @param listener the listener to be notified of an item selected event
     */
    public void setAdapter(final AlertDialogAdapter adapter,
            final SimpleOnListItemSelectedListener listener) {
        if (adapter != null) {
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view,
                        final int position, final long id) {
                    // In dismiss mode the tap is reported at once. The list counts as multiple
                    // choice if any item shows a checkbox, and then the single tapped position is
                    // sent as a one-element array.
                    if (dismissDialogOnListItemSelection) {
                        /*
                         * We should only return results if the onListItemSelectedListener isn't
                         * null.
                         */
                        boolean isMultipleChoiceTmp = false;
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (adapter.items.get(i).shouldShowCheckbox) {
                                isMultipleChoiceTmp = true;
                            }
                        }

                        if (listener != null) {
                            if (isMultipleChoiceTmp) {
                                listener.multipleItemsSelected(new Integer[] {
                                    position
                                });
                            } else {
                                listener.itemSelected(position, id);
                            }
                        }

                        dismiss();
                    } else {
                        // In non-dismiss mode the tapped item's checkbox state is toggled on every
                        // tap, whether or not it shows a checkbox.
                        AlertDialogItem item = adapter.items.get(position);

                        /*
                         * Start by toggling selection
                         */
                        item.checkboxChecked = !item.checkboxChecked;

                        /*
                         * Get all selections to return when the list gets hidden
                         */
                        final List<Integer> checkedPositions = new ArrayList<Integer>();
                        boolean isMultipleChoiceTmp = false;
                        // Clears the radio state of every item in the model. The same pass
                        // collects the checked positions after the toggle.
                        for (int i = 0; i < adapter.items.size(); i++) {
                            AlertDialogItem tmpItem = adapter.items.get(i);
                            tmpItem.radioButtonChecked = false;

                            if (tmpItem.checkboxChecked) {
                                checkedPositions.add(i);
                            }
                            if (tmpItem.shouldShowCheckbox) {
                                isMultipleChoiceTmp = true;
                            }
                        }
                        final boolean isMultipleChoice = isMultipleChoiceTmp;

                        /*
                         * Set the radio button selected
                         */
                        item.radioButtonChecked = true;

                        // Detail callbacks go only to the OnListItemSelectedListener subclass. If
                        // an item shows both controls, the radio callback wins.
                        if (listener != null && listener instanceof OnListItemSelectedListener) {
                            OnListItemSelectedListener l = (OnListItemSelectedListener)listener;
                            if (item.shouldShowRadioButton) {
                                l.radioButtonPressedForPosition(position, item.radioButtonChecked);
                            } else if (item.shouldShowCheckbox) {
                                l.checkboxSelectedForPosition(position, item.checkboxChecked);
                            }
                        }

                        /*
                         * Change radio button and check selections
                         */
                        final int firstPosition = listView.getFirstVisiblePosition()
                                - listView.getHeaderViewsCount();
                        // Header views are excluded. With one header and first visible position 8,
                        // firstPosition is 7, so adapter position 10 is child 3.
                        final int wantedChild = position - firstPosition;

                        // Say, first visible position is 8, you want position 10, wantedChild will
                        // now be 2
                        // So that means your view is child #2 in the ViewGroup:

                        if (wantedChild < 0 || wantedChild >= listView.getChildCount()) {
                            // Wanted child is not on screen, don't do anything
                        } else {
                            // Visible rows are updated directly because getView is not called
                            // again for them. The model was already updated above.
                            for (int i = 0; i < listView.getChildCount(); i++) {
                                View v = listView.getChildAt(i);
                                if (v != null) {
                                    RadioButton btn = (RadioButton)v
                                            .findViewById(R.id.accessory_radio_button);
                                    if (btn != null) {
                                        btn.setChecked(false);
                                    }
                                }
                            }

                            RadioButton btn = (RadioButton)listView.getChildAt(wantedChild)
                                    .findViewById(R.id.accessory_radio_button);
                            CheckBox cb = (CheckBox)listView.getChildAt(wantedChild).findViewById(
                                    R.id.accessory_checkbox);

                            if (btn != null) {
                                btn.setChecked(item.radioButtonChecked);
                            }

                            if (cb != null) {
                                cb.setChecked(item.checkboxChecked);
                            }

                            // Replaced on every tap that lands on a visible row. dismiss therefore
                            // reports the selection as of the last such tap, using the
                            // checkedPositions captured then.
                            pendingRunnableOnDismiss = new Runnable() {
                                public void run() {
                                    if (isMultipleChoice) {
                                        Integer[] positions = new Integer[checkedPositions.size()];
                                        checkedPositions.toArray(positions);

                                        if (listener != null) {
                                            listener.multipleItemsSelected(positions);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.itemSelected(position, id);
                                        }
                                    }
                                }
                            };
                        }
                    }
                }
            });
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss path reports the pending selection before the window closes, except the
        // negative button, which cleared it.
        if (pendingRunnableOnDismiss != null) {
            pendingRunnableOnDismiss.run();
            // Reported once, so a later dismiss without a new tap reports nothing.
            pendingRunnableOnDismiss = null;
        }

        // The title view serves as the anchor for hiding the keyboard while the window still
        // exists.
        Utility.hideKeyboard(getContext(), title);

        super.dismiss();
    }

    /**
     * The AlertDialogListAdapter takes an array of AlertDialogItems to display.
     * 
     * @see AlertDialogItem
     */
    public static class AlertDialogAdapter extends ArrayAdapter<AlertDialogItem> {

        /**
         * Kept as passed in, not copied, so the caller's later changes to the list show up. The
         * superclass is built without objects, which is why getCount is overridden.
         */
        private List<AlertDialogItem> items;
        private boolean allItemsAreEnabled;
        private List<Boolean> enabledItems;

        public AlertDialogAdapter(Context context, List<AlertDialogItem> items) {
            super(context, R.layout.alert_dialog_row);
            initialize(items);
        }

        public AlertDialogAdapter(Context context, AlertDialogItem... itemsArr) {
            super(context, R.layout.alert_dialog_row);

            List<AlertDialogItem> items = new ArrayList<AlertDialogItem>();
            // A null array throws NullPointerException here. A null List is accepted instead.
            for (AlertDialogItem item : itemsArr) {
                items.add(item);
            }

            initialize(items);
        }

        private void initialize(List<AlertDialogItem> items) {
            // A null list becomes empty, so the dialog shows no rows.
            this.items = (items == null) ? new ArrayList<AlertDialogItem>() : items;
            this.allItemsAreEnabled = true;
        }

        /**
         * Only works when list of items is a list of radio buttons
         * 
         * @param position
         */
        public void setSelected(int position) {
            // Sets only this item's flag. Other items keep theirs. An out-of-range position throws
            // IndexOutOfBoundsException.
            items.get(position).radioButtonChecked = true;
        }

        /**
         * Only works when list of items is a list of checkboxes
         * 
         * @param positions
         */
        public void setSelected(int[] positions) {
            // Clears every item first, so exactly the given positions end up checked.
            for (AlertDialogItem item : items) {
                item.checkboxChecked = false;
            }

            for (int pos : positions) {
                items.get(pos).checkboxChecked = true;
            }
        }

        /**
         * Only works when list of items is a list of checkboxes
         * 
         * @param positions
         */
        public void setSelected(Integer[] positions) {
            for (AlertDialogItem item : items) {
                item.checkboxChecked = false;
            }

            // Each element is unboxed, so a null entry throws NullPointerException.
            for (int pos : positions) {
                items.get(pos).checkboxChecked = true;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Sets whether or not all items in the list are enabled.
         * 
         * @param allItemsAreEnabled
         */
        public void setAllItemsAreEnabled(boolean allItemsAreEnabled) {
            this.allItemsAreEnabled = allItemsAreEnabled;
        }

        /**
         * Sets whether or not each item in the list is enabled. Note that this turns areAllItemsEnabled to false.
         * 
         * @param enabledItems
         */
        public void setEnabledItems(List<Boolean> enabledItems) {
            // Any call, even with null or an empty list, turns areAllItemsEnabled to false.
            // Positions beyond the list still count as enabled through isEnabled.
            this.allItemsAreEnabled = false;

            if (enabledItems == null || enabledItems.size() <= 0) {
                this.allItemsAreEnabled = false;
                this.enabledItems = new ArrayList<Boolean>();
            } else {
                this.allItemsAreEnabled = false;
                this.enabledItems = enabledItems;
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return allItemsAreEnabled;
        }
        
        @Override
        public boolean isEnabled(int position) {
            boolean itemIsEnabled = true;
            
            // A null list, a null entry or an out-of-range position all throw, and the catch turns
            // each case into enabled.
            try {
                // If position is out of bounds of the enabled items list, return true
                itemIsEnabled = enabledItems.get(position);
            } catch (Exception e) {
                itemIsEnabled = true;
            }
            
            return itemIsEnabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            AlertDialogItemHolder holder;

            // Rows are recycled. The holder caches child lookups in the view's tag.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Inflating without a parent drops the layout params of the row's root.
                v = inflater.inflate(R.layout.alert_dialog_row, null);

                holder = new AlertDialogItemHolder();
                holder.icon = (ImageView)v.findViewById(R.id.icon);
                holder.title = (TextView)v.findViewById(R.id.title);
                holder.subtitle = (TextView)v.findViewById(R.id.subtitle);
                holder.radio = (RadioButton)v.findViewById(R.id.accessory_radio_button);
                holder.checkbox = (CheckBox)v.findViewById(R.id.accessory_checkbox);

                v.setTag(holder);
            } else {
                holder = (AlertDialogItemHolder)v.getTag();
            }

            final AlertDialogItem item = items.get(position);
            if (item != null) {
                // Set icon
                if (item.iconResource != 0) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(item.iconResource);
                } else if (item.iconDrawable != null) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(item.iconDrawable);
                } else {
                    holder.icon.setVisibility(View.GONE);
                    // Clears the old image, because this row may be recycled.
                    holder.icon.setImageDrawable(null);
                }

                // Set title
                String titleString = "";
                // Titles are rendered as HTML. A null title shows as empty.
                titleString = item.title == null ? "" : item.title;
                holder.title.setText(android.text.Html.fromHtml(titleString));

                // Set subtitle
                if (item.subtitle == null) {
                    holder.subtitle.setVisibility(View.GONE);
                    // Each branch resets state left on a recycled row.
                    holder.subtitle.setText("");
                } else {
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setText(android.text.Html.fromHtml(item.subtitle));
                }

                // Set radio button
                if (item.shouldShowRadioButton) {
                    holder.radio.setVisibility(View.VISIBLE);
                    holder.radio.setChecked(item.radioButtonChecked);
                } else {
                    holder.radio.setVisibility(View.GONE);
                }

                // Set checkbox
                if (item.shouldShowCheckbox) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.checkbox.setChecked(item.checkboxChecked);
                } else {
                    holder.checkbox.setVisibility(View.GONE);
                }
            }

            return v;
        }

        private class AlertDialogItemHolder {
            ImageView icon;
            TextView title;
            TextView subtitle;
            RadioButton radio;
            CheckBox checkbox;
        }

    }

    /**
     * The AlertDialogItem to use for the list
     * 
     * There are two display options: allow selection (either single or multiple) or not.
     * If allowing selection, radio buttons or checkboxes are shown.
     * 
     */
    public static class AlertDialogItem {
        /**
         * Public and mutable. The dialog writes radioButtonChecked and checkboxChecked as the user
         * taps.
         */
        public int iconResource = 0;
        public Drawable iconDrawable = null;
        public String title = null;
        public String subtitle = null;
        public boolean shouldShowRadioButton = false;
        public boolean shouldShowCheckbox = false;
        public boolean radioButtonChecked = false;
        public boolean checkboxChecked = false;

        /**
         * The context is used only to load a non-zero iconResource.
         */
        public AlertDialogItem(Context context, String title, String subtitle, int iconResource,
                boolean shouldShowRadioButton, boolean shouldShowCheckbox) {
            this.title = title;
            this.subtitle = subtitle;

            if (iconResource != 0) {
                this.iconDrawable = context.getResources().getDrawable(iconResource);
            }

            this.shouldShowRadioButton = shouldShowRadioButton;
            this.shouldShowCheckbox = shouldShowCheckbox;
        }

        public AlertDialogItem(Context context, String title, String subtitle, int iconResource) {
            this(context, title, subtitle, iconResource, false, false);
        }

        public AlertDialogItem(Context context, String title, int iconResource) {
            this(context, title, null, iconResource, false, false);
        }

        public AlertDialogItem(String title, String subtitle) {
            // Passing a null context is possible only because iconResource is 0 here.
            this(null, title, subtitle, 0);
        }

        public AlertDialogItem(String title) {
            this(title, null);
        }
    }

    /**
     * A simple abstract listener that is triggered when an item or multiple items are selected
     */
    public static abstract class SimpleOnListItemSelectedListener {
        /**
         * itemSelected is used when no item shows a checkbox. Otherwise multipleItemsSelected
         * receives the positions.
         */
        public abstract void itemSelected(int position, long id);

        public abstract void multipleItemsSelected(Integer[] positions);
    }

    /**
     * The OnListItemSelectedListener to use with radio buttons and checkboxes
     */
    public static abstract class OnListItemSelectedListener extends SimpleOnListItemSelectedListener {
        public abstract void radioButtonPressedForPosition(int position, boolean checked);

        public abstract void checkboxSelectedForPosition(int position, boolean checked);
    }

}
