/*
 * Shows the lesson units as a portrait list. onCreate reads unit folder names from the assets and
 * caps them at the free or paid count. It then records any missing units in the unit table through
 * UnitManager and binds the list to UnitAdapter, which draws each row with the unit's learned,
 * tested and error counts. Tapping a unit stores it in Idioms.unit and opens a dialog with its
 * statistics, whose buttons start either the test or the learning activity. Other dialogs confirm
 * account deletion or offer the purchase, and the buttons and the menu move to the edit-account or
 * login screens, with Flurry events sent only when Utility.applyStatistics allows.
 */
package com.bravivo.android.idioms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.bravivo.android.idioms.managers.AccountsManager;
import com.bravivo.android.idioms.managers.UnitInfo;
import com.bravivo.android.idioms.managers.UnitManager;
import com.bravivo.android.idioms.managers.UnitTO;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCategoryActivity extends ListActivity implements
        AdapterView.OnItemSelectedListener {

    /**
     * Intent extra keys; startLearn and startTest put the unit id under UNIT_CHOOSED and its title
     * under UNIT_CHOOSED_NAME.
     */
    public static String UNIT_CHOOSED = "UNIT_CHOOSED";
    public static String UNIT_CHOOSED_NAME = "UNIT_CHOOSED_NAME";
    public static String UNIT_STEP = "UNIT_STEP";
    /**
     * How many unit folders retrieveUnits lists when Utility.checkPaid is false, or when reading
     * the paid count fails.
     */
    public static int FREE_UNITS_NUMBERS = 7;

    /**
     * Ids passed to showDialog and matched by onCreateDialog.
     */
    private static final int DIALOG_BUY = 3;
    private static final int DIALOG_SKIP_LEARNING = 4;
    private static final int DIALOG_ASK_CONFIRM_DELETE_ACCOUNT = 5;

    /**
     * Built in onCreate and used by retrieveUnits, syncronizeUnitOnDB and every UnitAdapter row.
     */
    protected UnitManager unitManager;
    private String[] sortTypes = {"sort by name", "sort by errors"};
    /**
     * In sort, 0 orders units by name and any other value orders them by errors.
     */
    private int sortIndex = 0;
    /**
     * Filled by onListItemClick just before DIALOG_SKIP_LEARNING is shown; onCreateDialog reads it
     * as that dialog's message.
     */
    private String dialogSkipMsg;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        Utility.startFlurry(this);

        // All setup sits in one try, so an exception at any step is printed and logged and skips
        // the rest, which can leave the list without an adapter.
        try {
            setContentView(R.layout.categories);

            // This package context is handed to UnitManager together with the two languages held
            // in Idioms.
            Context ctxPaidVersion = Utility.createPackageContextForAddUnits(this);
            unitManager = new UnitManager(this,
                    ctxPaidVersion,
                    Idioms.nativeLanguage,
                    Idioms.learningLanguage);

            Button buttonEditAcount = (Button) findViewById(R.id.ButtonEditAccount);
            buttonEditAcount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoEditAccount();
                }
            });

            Button buttonDeleteAcount = (Button) findViewById(R.id.ButtonDeleteAccount);
            buttonDeleteAcount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(DIALOG_ASK_CONFIRM_DELETE_ACCOUNT);
                }
            });

            List<UnitTO> units = new ArrayList<UnitTO>();
            List<Integer> unitsIcon = new ArrayList<Integer>();
            // retrieveUnits fills both lists in step, so index i of unitsIcon belongs to index i
            // of units; the sync that follows gives each listed unit a row in the unit table.
            retrieveUnits(this, units, unitsIcon);
            syncronizeUnitOnDB(units);

            setListAdapter(new UnitAdapter(this, units, unitsIcon));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Idioms", String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts the Flurry session again when the user comes back to this screen.
        Utility.startFlurry(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the Flurry session that onCreate or onRestart started.
        Utility.stopFlurry(this);
    }

    /**
     * The selection callbacks do nothing; rows react only through onListItemClick.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Reloads the units from the assets instead of reordering the shown list. Only units is
     * sorted, which keeps rows right only because every icon is the same drawable.
     */
    private void sort() {
        List<UnitTO> units = new ArrayList<UnitTO>();
        List<Integer> unitsIcon = new ArrayList<Integer>();
        retrieveUnits(this, units, unitsIcon);

        if (sortIndex == 0) {
            Collections.sort(units, new SortByNameComparator());
        } else {
            Collections.sort(units, new SortByErrorsComparator());
        }

        setListAdapter(new UnitAdapter(this, units, unitsIcon));
    }

    protected void gotoEditAccount() {
        Intent intent = new Intent(this, EditAccountActivity.class);
        startActivity(intent);
    }

    /**
     * If our list of unit is not uploaded on local DB:
     * we put all unit in the unit table of local DB
     */
    private void syncronizeUnitOnDB(List<UnitTO> units) {
        // A unit is looked up by title, and 320 treats -1 as not found; only then is it inserted
        // with the id derived from its asset folder name. A title already stored under another id
        // is left as it is.
        for (UnitTO unit : units) {
            String unitName = unit.getTitle();
            int unitId = unit.getId();

            int unitIdFromDb = unitManager.loadUnitByTitle(unitName);
            if (unitIdFromDb == -1) {
                //if there is no unit with this name we add it to the unit table
                unitManager.insertUnit(unitId, unitName);
            }
        }
    }

    /**
     * For each Unit we are going to retrieve
     * the title (folder name) and the icons
     * store into units and unitsIcon
     */
    protected void retrieveUnits(Context ctx, List<UnitTO> units, List<Integer> unitsIcon) {
        // Asset folder whose subfolder names become the unit titles.
        final String rootDataLanguages = "data_languages";
        String[] dirList = null;

        try {
            AssetManager assetMgr = ctx.getResources().getAssets();
            // On IOException dirList stays null, nothing is added, and units and unitsIcon come
            // back empty.
            dirList = assetMgr.list(rootDataLanguages);
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<String> all = new ArrayList<String>();
        //add free dir names

        int numUnits = FREE_UNITS_NUMBERS;
        // The paid count comes from a static method reached by reflection. If the class is
        // missing, the call fails, or it returns null (unboxing throws), the catch keeps numUnits
        // at FREE_UNITS_NUMBERS.
        if (Utility.checkPaid(ctx)) {

            //when paid, reflection here !!!
            //get paid version lessons numbers

            try {
                Class<?> proUtilityClass = Class.forName("com.bravivo.android.idiomslicense.ProUtility");
                Method method = proUtilityClass.getMethod("getLessonsNumbers", Context.class);
                Object result = method.invoke(null, ctx);
                numUnits = (Integer) result;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Takes the first numUnits names in the order AssetManager.list returns them, or all of
        // them when there are fewer. Sorting happens only afterwards.
        if (dirList != null) {
            // Example: with 10 folders and numUnits 7, the first 7 names are taken; with 5
            // folders, all 5 are taken.
            for (int i = 0; i < numUnits && i < dirList.length; i++) {
                String dirName = dirList[i];
                all.add(dirName);
            }
        }

        // Natural String order, which is case-sensitive: uppercase names sort before lowercase
        // ones.
        Collections.sort(all);

        for (int i = 0; i < all.size(); i++) {
            String dirName = all.get(i);
            // The id is derived from the folder name by UnitManager, and the same id is used for
            // the DB sync and for the unit's statistics.
            int unitId = unitManager.getUnitKeyFromAsset(dirName);

            UnitTO unitTO = new UnitTO(unitId, dirName);
            // The stored UnitInfo can be null; onListItemClick and UnitAdapter check for that.
            UnitInfo unitInfo = unitManager.retrieveUnitInfo(unitId);
            unitTO.setUnitInfo(unitInfo);

            units.add(unitTO);
            // Every unit gets the same folder icon.
            unitsIcon.add(R.drawable.folder_flags);
        }
    }

    /**
     * listener on item click
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        //get the object Unit
        Object obj = l.getAdapter().getItem(position);
        // The cast holds because each adapter in this class is built from a List of UnitTO.
        UnitTO unitTO = (UnitTO) obj;

        //saving the choice for next activities
        Idioms.unit = unitTO;
        // Idioms.unit is set first because the dialog buttons later read it rather than this
        // local.
        UnitInfo unitInfo = unitTO.getUnitInfo();

        // The tap is reported to Flurry with the unit title only when statistics are allowed.
        if (Utility.applyStatistics(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Unit", unitTO.getTitle());
            FlurryAgent.onEvent(FlurryConstants.unitChoosed, params);
        }

        String msgSkipLearningTest = getResources().getString(R.string.skipLearningText);

        // A unit with no stored statistics gets the same text with every count at 0, for example
        // "Learned:0" up to "writing errors:0", then the dashes and the skip text.
        if (unitInfo != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("Learned:" + unitInfo.getLearnedCounter()).append("\n");
            sb.append("Tested:" + unitInfo.getTestedCounter()).append("\n");
            sb.append("Total errors:" + unitInfo.getTotalErrors()).append("\n");
            sb.append("listening errors:" + unitInfo.getListeningErrors()).append("\n");
            sb.append("writing errors:" + unitInfo.getWritingErrors());
            dialogSkipMsg = sb.toString() + "\n" + "-------" + "\n" + msgSkipLearningTest;
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("Learned:0").append("\n");
            sb.append("Tested:0").append("\n");
            sb.append("Total errors:0").append("\n");
            sb.append("listening errors:0").append("\n");
            sb.append("writing errors:0");
            dialogSkipMsg = sb.toString() + "\n" + "-------" + "\n" + msgSkipLearningTest;
        }

        //show dialog skipped learning, built anew so that it shows this unit's counts
        removeDialog(DIALOG_SKIP_LEARNING);
        showDialog(DIALOG_SKIP_LEARNING);
    }

    /**
     * Go to LearnActivity
     */
    private void startLearn(UnitTO unitTO) {
        // Both activities receive the unit id and title under the same two extra keys.
        Intent intent = new Intent(this, LearnActivity.class);
        intent.putExtra(UNIT_CHOOSED, unitTO.getId());
        intent.putExtra(UNIT_CHOOSED_NAME, unitTO.getTitle());
        startActivity(intent);
    }

    /**
     * Go to TestListenAndClickActivity
     */
    private void startTest(UnitTO unitTO) {
        Intent intent = new Intent(this, TestListenAndClickActivity.class);
        intent.putExtra(UNIT_CHOOSED, unitTO.getId());
        intent.putExtra(UNIT_CHOOSED_NAME, unitTO.getTitle());
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id not handled in the switch returns null.
        AlertDialog alertDialog = null;
        switch (id) {

            case DIALOG_BUY:
                // Each case keeps the activity in a final local, because inside the anonymous
                // listeners "this" is the listener.
                final Activity activity = this;
                alertDialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.buyTitle)
                        .setMessage(R.string.buytext)
                        .setPositiveButton(R.string.buyTitle, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (Utility.applyStatistics(activity)) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    // Purchase events carry the id from LicenseUtils.getId as
                                    // userId.
                                    params.put("userId", LicenseUtils.getId(activity));
                                    FlurryAgent.onEvent(FlurryConstants.chooseCategoryDialogBuyShown, params);
                                }

                                // The buy intent comes from Utility.getBuyIntent, and it is
                                // started whether or not statistics are sent.
                                Intent buyIntent = Utility.getBuyIntent();
                                startActivity(buyIntent);
                            }
                        })
                        .setNeutralButton(R.string.buyClose, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Utility.applyStatistics(activity)) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userId", LicenseUtils.getId(activity));
                                    FlurryAgent.onEvent(FlurryConstants.chooseCategoryDialogBuyLaterShown, params);
                                }
                            }
                        })
                        .create();
                break;

            case DIALOG_SKIP_LEARNING:

                final Activity activity2 = this;
                // The message is the dialogSkipMsg present when the dialog is built, which is why
                // onListItemClick removes the old dialog before showing it.
                alertDialog = new AlertDialog.Builder(ChooseCategoryActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.skipLearningTitle)
                        .setMessage(dialogSkipMsg)
                        .setPositiveButton(R.string.skip, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Utility.applyStatistics(activity2)) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userId", LicenseUtils.getId(activity2));
                                    FlurryAgent.onEvent(FlurryConstants.skipLearningYes, params);
                                }
                                // Skip goes straight to the listen-and-click test for the unit
                                // saved by the last tap.
                                startTest(Idioms.unit);
                            }
                        })
                        .setNeutralButton(R.string.notSkip, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Utility.applyStatistics(activity2)) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userId", LicenseUtils.getId(activity2));
                                    FlurryAgent.onEvent(FlurryConstants.skipLearningNo, params);
                                }
                                // Not skipping opens LearnActivity for that same unit.
                                startLearn(Idioms.unit);
                            }
                        })
                        .create();
                break;

            // The last case has no break, and control falls through to the return.
            case DIALOG_ASK_CONFIRM_DELETE_ACCOUNT:

                final Activity activity3 = this;
                alertDialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.confirmDeleteAccountTitle)
                        .setMessage(R.string.confirmDeleteAccountText)
                        .setPositiveButton(R.string.confirmYes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Utility.applyStatistics(activity3)) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userId", LicenseUtils.getId(activity3));
                                    FlurryAgent.onEvent(FlurryConstants.deleteAccountConfirmed, params);
                                }
                                // Deletes the account whose id is in Idioms.userId, then opens the
                                // login screen.
                                AccountsManager accountsManager = new AccountsManager(activity3);
                                accountsManager.deleteAccount(Idioms.userId);
                                gotoLoginActivity();
                            }
                        })
                        .setNegativeButton(R.string.notConfirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Utility.applyStatistics(activity3)) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userId", LicenseUtils.getId(activity3));
                                    FlurryAgent.onEvent(FlurryConstants.deleteAccountNotConfirmed, params);
                                }
                            }
                        })
                        .create();
        }
        return alertDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        populateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds one item, in order position 1, with the home icon.
     */
    private void populateMenu(Menu menu) {
        // HOME_ID is the id matched in applyMenuChoice.
        menu.add(Menu.NONE, MenuConstants.HOME_ID, 1, R.string.menuHome).setIcon(R.drawable.ic_menu_home);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuit: super is asked only when applyMenuChoice did not handle the item.
        return applyMenuChoice(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only for HOME_ID, which opens the login screen; any other item gives false.
     */
    private boolean applyMenuChoice(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case MenuConstants.HOME_ID:
                gotoLoginActivity();
                handled = true;
                break;
        }
        return handled;
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }


    /**
     * Draws a row per unit from categories_row, with units and unitsIcon read by the same
     * position.
     */
    class UnitAdapter extends ArrayAdapter {
        Activity context;
        List<UnitTO> units;
        List<Integer> unitsIcon;

        UnitAdapter(Activity context, List<UnitTO> units, List<Integer> unitsIcon) {
            super(context, R.layout.categories_row, units);
            this.context = context;
            this.units = units;
            this.unitsIcon = unitsIcon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row handed back by the ListView is reused, and a new one is inflated only when
            // there is none.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                row = inflater.inflate(R.layout.categories_row, null);
            }
            TextView label = (TextView) row.findViewById(R.id.label);

            UnitTO unit = units.get(position);
            label.setText(unit.getTitle());

            ImageView icon = (ImageView) row.findViewById(R.id.icon);

            int unitId = unit.getId();
            int iconId = unitsIcon.get(position).intValue();
            icon.setImageResource(iconId);

            // Statistics are read again each time a row is drawn, so the counts match the database
            // at that moment.
            UnitInfo unitInfo = unitManager.retrieveUnitInfo(unitId);
            TextView learnedCounterView = (TextView) row.findViewById(R.id.learnedCounter);
            TextView testedCounterView = (TextView) row.findViewById(R.id.testedCounter);
            TextView errorsCounterView = (TextView) row.findViewById(R.id.errorsCounter);
            // A reused row is cleared first: no counters, and the label in the plain colour of the
            // counters beside it.
            learnedCounterView.setText("");
            testedCounterView.setText("");
            errorsCounterView.setText("");
            label.setTextColor(learnedCounterView.getTextColors());
            if (unitInfo != null) {

                learnedCounterView.setText("learned:" + unitInfo.getLearnedCounter());
                testedCounterView.setText("tested:" + unitInfo.getTestedCounter());
                errorsCounterView.setText("err:" + unitInfo.getTotalErrors());

                // Any unit with at least one error has its title shown in red.
                if (unitInfo.getTotalErrors() > 0) {
                    label.setTextColor(Color.RED);
                }
            }

            // Stores the freshly read info on the unit, so a later tap shows the same figures as
            // the row.
            unit.setUnitInfo(unitInfo);

            return (row);
        }

        @Override
        public int getCount() {
            // The row count is the size of units, the list this adapter was built with.
            return units.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, home and search this returns false without calling super.onKeyDown, so the
        // Activity's default handling of those keys is not started here; other keys go to super.
        return (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_SEARCH) ?
                false : super.onKeyDown(keyCode, event);
    }

}//end ChooseCategoryActivity
