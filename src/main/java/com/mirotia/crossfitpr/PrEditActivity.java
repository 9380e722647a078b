/*
 * Screen for creating or editing one personal record, either for a movement or for a WOD. On
 * start, the intent's record id picks the mode: a new record gets spinners of movement and WOD
 * names plus a type toggle, while an existing record shows only its own name, date and value. The
 * date, type and name lists are kept in fields that the save path reads back. Saving happens from
 * the submit button or the back key and ends the screen; child screens that create a movement or
 * WOD refill the matching spinner when they return.
 */
package com.mirotia.crossfitpr;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.data.GeneralMovement;
import com.mirotia.crossfitpr.data.NamedWodsDb;
import com.mirotia.crossfitpr.data.PersonalRecord;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.util.Constants;
import com.mirotia.crossfitpr.util.RequestCode;
import com.mirotia.framework.app.DatePickerDialog;
import com.mirotia.framework.util.DateFormatter;
import com.mirotia.framework.util.ErrorHandler;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.SegmentedControl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PrEditActivity extends XFitPRActivity implements RadioGroup.OnCheckedChangeListener,
                                                              View.OnClickListener {
   
   /**
    * Intent extra holding the id of the record to edit; when it is absent, onCreate reads -1 and
    * treats the screen as a new record.
    */
   public static final String EXTRA_PR_ID = "pr_id";
   
   private UserInfoDb             mUserInfoDb;
   private NamedWodsDb            mNamedWodsDb;
   
   /**
    * Record being edited, or null while creating; savePr may also set it to an existing record
    * with the same name and type.
    */
   private PersonalRecord         mOldPr;
   
   private SegmentedControl       mSegmentedControl;
   private Spinner                mSpinnerMovements;
   private Spinner                mSpinnerWods;
   private ViewGroup              mDateButton;
   private EditText               mPrValue;
   
   /**
    * Date the record will be stored with; it starts as now for a new record or as the record's own
    * date when editing.
    */
   private Calendar               mDate;
   /**
    * Chooses which spinner and name list getPrName reads; only the new-record path sets it.
    */
   private PersonalRecord.Type    mPrType;
   /**
    * Backing lists for the spinner adapters, kept so a spinner position can be mapped straight
    * back to a name.
    */
   private List<String>           mMovementNames;
   private List<String>           mWodNames;
   
   @Override
   public void onCreate( Bundle savedInstanceState ) {
      // The layout is passed to the base class, so the findViewById calls below rely on it having
      // been inflated already.
      super.onCreate( savedInstanceState, R.layout.pr_edit );
      
      mUserInfoDb = new UserInfoDb( this );
      mNamedWodsDb = new NamedWodsDb( this );
      
      mSegmentedControl = (SegmentedControl) findViewById( R.id.segment_control );
      mSpinnerMovements = (Spinner) findViewById( R.id.pr_select_movement );
      mSpinnerWods = (Spinner) findViewById( R.id.pr_select_wod );
      mDateButton = (ViewGroup) findViewById( R.id.pr_date );
      mPrValue = (EditText) findViewById( R.id.pr_new_value );
      
      mDateButton.setOnClickListener( this );
      findViewById( R.id.pr_create_new_movement ).setOnClickListener( this );
      findViewById( R.id.pr_create_new_wod ).setOnClickListener( this );
      findViewById( R.id.pr_submit_item ).setOnClickListener( this );
      
      // Falling back to new-record mode when the id is missing or no record has it means a stale
      // id still gives a usable screen instead of a crash.
      final int oldPrId = getIntent().getIntExtra( EXTRA_PR_ID, -1 );
      if ( oldPrId == -1 ) {
         setIsNewPr();
      }
      else {
         final PersonalRecord oldPr = mUserInfoDb.getPr( oldPrId );
         if ( oldPr == null ) {
            setIsNewPr();
         }
         else {
            setIsOldPr( oldPr );
         }
      }
   }
   
   /**
    * Fills both spinners before setPrType shows one of them, and registers the toggle listener so
    * the user can switch between movement and WOD.
    */
   private void setIsNewPr() {
      mOldPr = null;
      
      setMovements();
      setWods();
      
      mSegmentedControl.setOnCheckedChangeListener( this );
      setPrType( PersonalRecord.Type.MOVEMENT );
      setDate( Calendar.getInstance() );
   }
   
   /**
    * Edit mode locks the record's identity: the spinner holds just its name and is disabled, and
    * the type toggle, WOD picker and new-movement button are hidden, so only date and value can
    * change. mPrType is not set here, which is fine because saving an existing record never reads
    * it.
    */
   private void setIsOldPr( PersonalRecord oldPr ) {
      mOldPr = oldPr;
      
      mMovementNames = new ArrayList<String>();
      mMovementNames.add( mOldPr.getName() );
      final ArrayAdapter<String> movementAdapter =
         new ArrayAdapter<String>(
                                   this,
                                   android.R.layout.simple_spinner_item,
                                   mMovementNames );
      mSpinnerMovements.setAdapter( movementAdapter );
      mSpinnerMovements.setEnabled( false );
      mSegmentedControl.setVisibility( View.GONE );
      findViewById( R.id.pr_select_wod_container ).setVisibility( View.GONE );
      findViewById( R.id.pr_create_new_movement ).setVisibility( View.GONE );
      
      setDate( mOldPr.getDate() );
      mPrValue.setText( mOldPr.getValue() );
   }
   
   /**
    * Rebuilds the movement list and adapter from scratch; onActivityResult calls it again after a
    * movement is created.
    */
   private void setMovements() {
      mMovementNames = getPrMovements();
      final ArrayAdapter<String> movementAdapter =
         new ArrayAdapter<String>(
                                   this,
                                   android.R.layout.simple_spinner_item,
                                   mMovementNames );
      movementAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
      mSpinnerMovements.setAdapter( movementAdapter );
   }
   
   /**
    * Merges named WODs and the user's own WODs into one list sorted without regard to case; unlike
    * movements, no duplicate names are removed here.
    */
   private void setWods() {
      mWodNames = new ArrayList<String>();
      mNamedWodsDb.addWodNamesToList( mWodNames );
      mUserInfoDb.addWodNamesToList( mWodNames );
      Collections.sort( mWodNames, new Utility.CaseInsensitiveComparator() );
      final ArrayAdapter<String> wodAdapter =
         new ArrayAdapter<String>(
                                   this,
                                   android.R.layout.simple_spinner_item,
                                   mWodNames );
      wodAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
      mSpinnerWods.setAdapter( wodAdapter );
   }
   
   /**
    * Custom movements are added before the predefined ones, so when a name appears in both only
    * the first copy is kept. Null or empty names are skipped, and the final sort ignores case, so
    * the order of insertion does not change what the user sees.
    */
   private List<String> getPrMovements() {
      final List<GeneralMovement> customMovements = mUserInfoDb.getAllMovements();
      final GeneralMovement.Defined[] definedMovements = GeneralMovement.getPrMovements();
      final List<String> movementNames = new ArrayList<String>();
      for ( final GeneralMovement movement : customMovements ) {
         if ( movement.getName() != null && movement.getName().length() > 0
            && !Utility.listContains( movementNames, movement.getName() ) ) {
            movementNames.add( movement.getName() );
         }
      }
      for ( final GeneralMovement.Defined movement : definedMovements ) {
         if ( movement.getName() != null && movement.getName().length() > 0
            && !Utility.listContains( movementNames, movement.getName() ) ) {
            movementNames.add( movement.getName() );
         }
      }
      Collections.sort( movementNames, new Utility.CaseInsensitiveComparator() );
      return movementNames;
   }
   
   /**
    * Index 1 of the segmented control means WOD and index 0 means movement; any other type falls
    * through to the movement layout.
    */
   private void setPrType( PersonalRecord.Type type ) {
      mPrType = type;
      switch ( mPrType ) {
         case WOD:
            mSegmentedControl.setCheckedIndex( 1 );
            findViewById( R.id.pr_select_movement_container ).setVisibility( View.GONE );
            findViewById( R.id.pr_select_wod_container ).setVisibility( View.VISIBLE );
            break;
         case MOVEMENT:
         default:
            mSegmentedControl.setCheckedIndex( 0 );
            findViewById( R.id.pr_select_movement_container ).setVisibility( View.VISIBLE );
            findViewById( R.id.pr_select_wod_container ).setVisibility( View.GONE );
            break;
      }
   }
   
   /**
    * Stores the calendar and refreshes the label inside the date button, so the shown date always
    * matches mDate.
    */
   private void setDate( Calendar date ) {
      mDate = date;
      final TextView dateDisplay = (TextView) mDateButton.findViewById( R.id.text );
      dateDisplay.setText( DateFormatter.formatDateSimple( mDate ) );
   }
   
   /**
    * Calendar months run from 0 while the dialog takes months from 1, so the month is raised by
    * one here and lowered by one in the callback; for example, month index 2 is shown as 3 and a
    * chosen 3 is stored back as 2.
    */
   private void changeDate() {
      final DatePickerDialog dialog =
         new DatePickerDialog(
                               this,
                               true,
                               mDate.get( Calendar.YEAR ),
                               mDate.get( Calendar.MONTH ) + 1,
                               mDate.get( Calendar.DAY_OF_MONTH ) );
      dialog.executeDateSelection( new DatePickerDialog.DateChosenListener() {
         
         @Override
         public void onDateChosen( int year, int month, int day ) {
            // Starts from the current moment and overwrites only year, month and day, so the time
            // of day stays that of the selection.
            final Calendar date = Calendar.getInstance();
            date.set( Calendar.YEAR, year );
            date.set( Calendar.MONTH, month - 1 );
            date.set( Calendar.DAY_OF_MONTH, day );
            
            PrEditActivity.this.setDate( date );
         }
      } );
   }
   
   /**
    * Both create methods wait for a result, which onActivityResult uses to refresh the list and
    * select the new entry.
    */
   private void createNewMovement() {
      final Intent intent = new Intent( this, BuilderMovementNewActivity.class );
      startActivityForResult( intent, RequestCode.CREATE_MOVEMENT );
   }
   
   private void createNewWod() {
      final Intent intent = new Intent( this, BuilderWodNewActivity.class );
      startActivityForResult( intent, RequestCode.CREATE_WOD );
   }
   
   /**
    * Reads the selected position and looks it up in the list that backs that spinner's adapter,
    * which works because each adapter is built straight from the list field.
    */
   private String getPrName() {
      String name;
      switch ( mPrType ) {
         case WOD:
            name = mWodNames.get( mSpinnerWods.getSelectedItemPosition() );
            break;
         case MOVEMENT:
         default:
            name = mMovementNames.get( mSpinnerMovements.getSelectedItemPosition() );
            break;
      }
      return name;
   }
   
   /**
    * needsToSave is true for the submit button and false for the back key. Empty or too-long input
    * shows an error on submit but just closes the screen on back, while valid input is saved in
    * both cases before the screen closes with RESULT_OK.
    */
   private void savePr( boolean needsToSave ) {
      final String newValue = mPrValue.getText().toString().trim();
      
      if ( newValue.length() <= 0 ) {
         if ( needsToSave ) {
            ErrorHandler.display( this, "Invalid PR", "Please enter a record for your PR" );
         }
         else {
            finish();
         }
      }
      else if ( newValue.length() > Constants.MaxLength.PERSONAL_RECORD_VALUE ) {
         if ( needsToSave ) {
            ErrorHandler.display(
                                  this,
                                  "Invalid PR",
                                  "The record for your PR must be 100 characters or less" );
         }
         else {
            finish();
         }
      }
      else {
         // For a new entry, a stored record with the same name and type is looked up first; if one
         // exists it is updated instead of adding a second record for the same name.
         if ( mOldPr == null ) {
            final PersonalRecord oldPrFromName = mUserInfoDb.getPr( getPrName(), mPrType );
            if ( oldPrFromName == null ) {
               saveNewPr( newValue );
            }
            else {
               mOldPr = oldPrFromName;
               saveOldPr( newValue );
            }
         }
         else {
            saveOldPr( newValue );
         }
         
         setResult( RESULT_OK );
         finish();
      }
   }
   
   /**
    * The -1 id marks a record that has not been stored yet. The date is written as year, month and
    * day joined by hyphens, with the month raised back by one, so month index 2 is written as 3.
    */
   private void saveNewPr( String newValue ) {
      final PersonalRecord pr = new PersonalRecord( -1 );
      pr.setDate( mDate.get( Calendar.YEAR ) + "-"
         + Utility.formatTimeValue( mDate.get( Calendar.MONTH ) + 1, 2 ) + "-"
         + Utility.formatTimeValue( mDate.get( Calendar.DAY_OF_MONTH ), 2 ) );
      pr.setName( getPrName() );
      pr.setType( mPrType );
      pr.setValue( newValue );
      
      mUserInfoDb.addPr( pr );
      
      Toast.makeText( this, "PR Saved", Toast.LENGTH_SHORT ).show();
   }
   
   private void saveOldPr( String newValue ) {
      // The store is written and the toast shown only when the value or the date differs from the
      // stored record; otherwise nothing is saved, but savePr still reports RESULT_OK.
      if ( !newValue.equals( mOldPr.getValue() ) || !mOldPr.getDate().equals( mDate ) ) {
         mOldPr.setDate( mDate.get( Calendar.YEAR ) + "-"
            + Utility.formatTimeValue( mDate.get( Calendar.MONTH ) + 1, 2 ) + "-"
            + Utility.formatTimeValue( mDate.get( Calendar.DAY_OF_MONTH ), 2 ) );
         mOldPr.setValue( newValue );
         
         // Save _old pr
         mUserInfoDb.updatePr( mOldPr );
         
         Toast.makeText( this, "PR Saved", Toast.LENGTH_SHORT ).show();
      }
   }
   
   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
      // Cancelled child screens leave the lists untouched. On success the list is rebuilt, then
      // the first name that matches the returned one without regard to case is selected; if no
      // name matches, the rebuilt spinner keeps its default selection.
      if ( resultCode == RESULT_OK ) {
         if ( requestCode == RequestCode.CREATE_MOVEMENT ) {
            setMovements();
            
            if ( data != null ) {
               final String newMovement = data.getStringExtra( BuilderMovementNewActivity.EXTRA_MOVEMENT_NAME );
               if ( newMovement != null && newMovement.length() > 0 ) {
                  for ( int i = 0; i < mMovementNames.size(); i++ ) {
                     final String movementName = mMovementNames.get( i );
                     if ( movementName.equalsIgnoreCase( newMovement ) ) {
                        mSpinnerMovements.setSelection( i, true );
                        break;
                     }
                  }
               }
            }
         }
         else if ( requestCode == RequestCode.CREATE_WOD ) {
            setWods();
            
            if ( data != null ) {
               final String newWod = data.getStringExtra( BuilderWodNewActivity.EXTRA_WOD_NAME );
               if ( newWod != null && newWod.length() > 0 ) {
                  for ( int i = 0; i < mWodNames.size(); i++ ) {
                     final String wodName = mWodNames.get( i );
                     if ( wodName.equalsIgnoreCase( newWod ) ) {
                        mSpinnerWods.setSelection( i, true );
                        break;
                     }
                  }
               }
            }
         }
      }
   }
   
   @Override
   public void onCheckedChanged( RadioGroup group, int checkedId ) {
      // Maps the toggle's button ids onto record types; ids not listed are ignored, so the current
      // type stays.
      switch ( checkedId ) {
         case R.id.segment_button_movement:
            setPrType( PersonalRecord.Type.MOVEMENT );
            break;
         case R.id.segment_button_wod:
            setPrType( PersonalRecord.Type.WOD );
            break;
      }
   }
   
   @Override
   public void onClick( View v ) {
      switch ( v.getId() ) {
         case R.id.pr_date:
            changeDate();
            break;
         case R.id.pr_create_new_movement:
            createNewMovement();
            break;
         case R.id.pr_create_new_wod:
            createNewWod();
            break;
         case R.id.pr_submit_item:
            savePr( true );
            break;
      }
   }
   
   @Override
   public boolean onKeyDown( int keyCode, KeyEvent event ) {
      boolean handled;
      switch ( keyCode ) {
         // Back is always consumed here, so the screen closes only through the finish calls inside
         // savePr, which first saves any valid input.
         case KeyEvent.KEYCODE_BACK:
            savePr( false );
            handled = true;
            break;
         default:
            handled = super.onKeyDown( keyCode, event );
            break;
      }
      return handled;
   }
}
