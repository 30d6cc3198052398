package com.calmeria.rd.kiosk.hw.sprial;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity implements View.OnLongClickListener {
    /**
     * The slot lists below are static, so they are shared by every instance of this activity.
     */
    private static Button buttonLast;
    private static SpiralSlotAdapter spiralSlotAdapter;
    private static ArrayList<SpiralVM> spiralVMArrayList;
    public static SprialCore sprialCore;
    private static ArrayList<SpiralSlot> slotListShow;
    /**
     * One list per row, indexed 0 to 5 as produced by getSlotListShowTempId.
     */
    private static ArrayList<SpiralSlot>[] slotListShowTemp;
    private static ArrayList<SpiralSlot> slotListOnFile;
    private static ArrayList<SpiralSlot>[] slotListOnFileTemp;
    /**
     * One row array per spiral, indexed by spiral number minus 1; null entries are loaded on
     * demand.
     */
    private static ArrayList<ArrayList<SpiralSlot>[]> spiralTemp;
    private static String rowId;
    private static String rowIdLast;
    AlertDialog alertDialog;
    private Button button1, button2, button3, button4, button5, button6, button7, button8;
    Button buttonA, buttonB, buttonC, buttonD, buttonE, buttonF;
    Button buttonRowLast;
    Button close2;
    Button detail_B1;
    TextView loading;
    TextView resultTxt;
    int spiralId = 0;
    int spiralIdLast = 1;
    ArrayList<Integer> delList = new ArrayList<>();
    /**
     * Remaining polls for a pending command result; -1 when idle.
     */
    int get_wscmd = -1;
    /**
     * Result text that ends the wait; empty accepts any result.
     */
    String strRet_wait = "";
    boolean isReload = false;

    /**
     * Only one spiral button is green at a time. buttonLast is static, so the previously active
     * button is remembered across instances of this activity.
     */
    void setActive(Button b) {
        Log.d("SPIRAL/Activity", "setActive.");
        if (buttonLast != null) setDeactive(buttonLast);
        Drawable buttonDrawable = b.getBackground();
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, Color.GREEN);
        b.setBackground(buttonDrawable);
        buttonLast = b;
    }

    void setDeactive(Button b) {
        Drawable buttonDrawable = b.getBackground();
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, Color.LTGRAY);
        b.setBackground(buttonDrawable);
    }

    /**
     * Same scheme as setActive for the row buttons A to F, but buttonRowLast belongs to this
     * instance.
     */
    void setRowActive(Button b) {
        Log.d("SPIRAL/Activity", "setRowActive.");
        if (buttonRowLast != null) setRowDeactive(buttonRowLast);
        Drawable buttonDrawable = b.getBackground();
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, Color.GREEN);
        b.setBackground(buttonDrawable);
        buttonRowLast = b;
    }

    void setRowDeactive(Button b) {
        Drawable buttonDrawable = b.getBackground();
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, Color.LTGRAY);
        b.setBackground(buttonDrawable);
    }

    /**
     * Opens the naming dialog with the button's current text, a title and the view id. Returning
     * true consumes the long press, so the plain click handler does not also run.
     */
    @Override
    public boolean onLongClick(View v) {
        Log.d("SPIRAL/Activity", "buttonLongPress.");
        Button btnObj = (Button) v.findViewById(v.getId());
        if (String.valueOf(btnObj.getText()) != "Empty") {
            FragmentManager fragmentManager = getSupportFragmentManager();
            InputDialogFragment inputDialogFragment = InputDialogFragment.newInstance(String.valueOf(btnObj.getText()), "Vending Name", v.getId());
            inputDialogFragment.show(fragmentManager, InputDialogFragment.TAG);
        }
        return true;
    }

    /**
     * Empties every row's on-file list; spiralTemp is left untouched.
     */
    public void clearSlotListOnfileTemp() {
        for (int i = 0; i < slotListOnFileTemp.length; i++) {
            slotListOnFileTemp[i].clear();
        }
    }

    /**
     * Stashes the current spiral's per-row lists into spiralTemp at index getCurrentSpiralId() -
     * 1, then empties slotListShowTemp. Row edits therefore survive switching to another spiral
     * and back.
     */
    public void clearSlotListShowTemp() {
        int spiral_index = getCurrentSpiralId() - 1;

        ArrayList<SpiralSlot>[] tmp_spiralTemp = new ArrayList[slotListShowTemp.length];
        for (int i = 0; i < slotListShowTemp.length; i++) {
            Toast toast = Toast.makeText(getApplicationContext(), "slotListShowTemp size : [" + i +"]" + slotListShowTemp[i].size(), Toast.LENGTH_LONG);
            toast.show();

            if (i < spiralTemp.get(spiral_index).length) {
                if (spiralTemp.get(spiral_index)[i] != null)
                    spiralTemp.get(spiral_index)[i].clear();
            }

            // The copy must be taken before the clear below, or the array stored in spiralTemp
            // would be emptied along with slotListShowTemp.
            tmp_spiralTemp[i] = new ArrayList<>(slotListShowTemp[i]);
            slotListShowTemp[i].clear();
        }
        spiralTemp.set(spiral_index, tmp_spiralTemp);
    }

    /**
     * id is a spiral number from 1 to 8, stored at index id - 1. A row still null in spiralTemp is
     * read from hardware once. The shown lists get copies, so edits reach spiralTemp only through
     * clearSlotListShowTemp.
     */
    public void loadSlotListShowTemp(int id) {
        int index = id - 1;
        for (int i = 0; i < spiralTemp.get(index).length; i++) {
            if (spiralTemp.get(index)[i] == null) {
                String row = getSlotListShowTempName(i);
                spiralTemp.get(index)[i] = SprialCore.spiralHW.getSlots(id, row);
            }
            slotListShowTemp[i] = new ArrayList<>(spiralTemp.get(index)[i]);
        }
    }

    /**
     * Inverse of getSlotListShowTempId for 0 to 5; any other index falls back to "A".
     */
    public static String getSlotListShowTempName(int id) {
        String temp_name = "A";
        switch (id) {
            case 0:
                temp_name = "A";
                break;
            case 1:
                temp_name = "B";
                break;
            case 2:
                temp_name = "C";
                break;
            case 3:
                temp_name = "D";
                break;
            case 4:
                temp_name = "E";
                break;
            case 5:
                temp_name = "F";
                break;
        }
        return temp_name;
    }

    /**
     * Maps "A" to "F" onto 0 to 5. Any other name gives 0, so it shares row A's slot in the temp
     * arrays; a null name makes the switch throw NullPointerException.
     */
    public static int getSlotListShowTempId(String name) {
        int temp_id = 0;
        switch (name) {
            case "A":
                temp_id = 0;
                break;
            case "B":
                temp_id = 1;
                break;
            case "C":
                temp_id = 2;
                break;
            case "D":
                temp_id = 3;
                break;
            case "E":
                temp_id = 4;
                break;
            case "F":
                temp_id = 5;
                break;
        }
        return temp_id;
    }

    public void buttonPress(View view) {
        Log.d("SPIRAL/Activity", "buttonPress.");
        Log.d("SPIRAL/Activity", "slotListShow.size : " + slotListShow.size());
        int spiralId_tmp = 0;

        Toast toast = Toast.makeText(getApplicationContext(), "Hold to set Vending Name", Toast.LENGTH_LONG);
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(25);

        // temp memory for each row selected
        int temp_id = getSlotListShowTempId(rowId); //get ID from current rowId
        slotListShowTemp[temp_id].clear();
        slotListShowTemp[temp_id].addAll(slotListShow);

        delList.clear();


        // The current row was saved into slotListShowTemp above, before clearSlotListShowTemp
        // moves it into spiralTemp. Pressing the spiral already shown does nothing.
        switch (view.getId()) {
            case R.id.button1:
                if (spiralId != 1) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 1;
                    slotListShow.clear();
                    slotListOnFile.clear();


                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(1);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button1);
                }
                break;
            case R.id.button2:
                if (spiralId != 2) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 2;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(2);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button2);
                }
                break;
            case R.id.button3:
                if (spiralId != 3) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 3;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(3);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button3);
                }
                break;
            case R.id.button4:
                if (spiralId != 4) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 4;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(4);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button4);
                }
                break;
            case R.id.button5:
                if (spiralId != 5) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 5;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(5);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button5);
                }
                break;
            case R.id.button6:
                if (spiralId != 6) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 6;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(6);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button6);
                }
                break;
            case R.id.button7:
                if (spiralId != 7) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 7;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(7);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button7);
                }
                break;
            case R.id.button8:
                if (spiralId != 8) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 8;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(8);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button8);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    public void buttonRowPress(View view) {
        String click_rowId_tmp;

        switch (view.getId()) {
            case R.id.btnA:
                click_rowId_tmp = "A";
                break;
            case R.id.btnB:
                click_rowId_tmp = "B";
                break;
            case R.id.btnC:
                click_rowId_tmp = "C";
                break;
            case R.id.btnD:
                click_rowId_tmp = "D";
                break;
            case R.id.btnE:
                click_rowId_tmp = "E";
                break;
            case R.id.btnF:
                click_rowId_tmp = "F";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }

        // The row switch itself happens on the next SprialServiceTask poll, which sees rowId
        // differ from rowIdLast and reloads the lists.
        if (rowId != click_rowId_tmp) {
            Log.d("SPIRAL/Activity", "buttonRowPress.");

            // temp memory for each row selected
            int temp_id = getSlotListShowTempId(rowId); //get ID from current rowId
            slotListShowTemp[temp_id].clear();
            slotListShowTemp[temp_id].addAll(slotListShow);

            delList.clear();

            // Only the row being left is cleared here.
            slotListOnFileTemp[temp_id].clear();

            switch (view.getId()) {
                case R.id.btnA:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "A";
                    setRowActive(buttonA);
                    break;
                case R.id.btnB:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "B";
                    setRowActive(buttonB);
                    break;
                case R.id.btnC:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "C";
                    setRowActive(buttonC);
                    break;
                case R.id.btnD:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "D";
                    setRowActive(buttonD);
                    break;
                case R.id.btnE:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "E";
                    setRowActive(buttonE);
                    break;
                case R.id.btnF:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "F";
                    setRowActive(buttonF);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + view.getId());
            }
        }
    }

    public void SprialServiceTask() {
        // Everything runs on the UI thread, so the view updates and the static lists are only
        // touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SprialCore.spiralHW != null) {
                    spiralVMArrayList = SprialCore.spiralHW.getSpirals();

                    setVMNameToButton();

                    // The error text is taken from index spiralIdLast - 1, which reflects a spiral
                    // just pressed even before its slots are reloaded.
                    if (spiralIdLast >= 1) {
                        String text_error = spiralVMArrayList.get(spiralIdLast - 1).getTextError();
                        detail_B1.setText(text_error);
                    }

                    // spiralId and rowId change only here; the press handlers set spiralIdLast and
                    // rowIdLast, and this poll applies them. Because spiralId starts at 0 and
                    // spiralIdLast at 1, the first run always loads spiral 1.
                    if (spiralId != spiralIdLast) {
                        // isReload stays true only while the lists are rebuilt within this block.
                        isReload = true;
                        ArrayList<SpiralSlot> spiralSlotArrayList;
                        ArrayList<SpiralSlot> spiralSlotArrayList1;

                        spiralId = spiralIdLast;
                        rowId = rowIdLast;

                        // check if not loaded yet, then load from hw
                        int temp_id = getSlotListShowTempId(rowId); //get ID from current rowId
                        // A row that already holds slots keeps its cached, possibly edited list.
                        // Only an empty row is read from hardware, so a row with no slots is
                        // re-read on every switch.
                        if (slotListShowTemp[temp_id].size() == 0) {
                            spiralSlotArrayList = SprialCore.spiralHW.getSlots(spiralId, rowId);
                            slotListShowTemp[temp_id].addAll(spiralSlotArrayList);
                        }
                        slotListShow.clear();
                        slotListShow.addAll(slotListShowTemp[temp_id]);
                        // The on-file lists are appended to, not cleared, here; the press handlers
                        // clear slotListOnFile before a switch, and without that the entries would
                        // double.
                        spiralSlotArrayList1 = SprialCore.spiralHW.getSlots(spiralId, rowId);
                        for (int i = 0; i < spiralSlotArrayList1.size(); i++) {
                            Log.d("SPIRAL/Activity", "a=" + spiralSlotArrayList1.get(i).PDName);
                            slotListOnFile.add(spiralSlotArrayList1.get(i));

                            Log.d("BEER_SERVICE", "If slotListOnFileTemp[" + temp_id + "] Add : ");
                            slotListOnFileTemp[temp_id].add(spiralSlotArrayList1.get(i));
                        }
                        // Hides the loading indicator that the spiral buttons raised to alpha 1.
                        loading.setAlpha((float) 0.0);
                        spiralSlotAdapter.notifyDataSetChanged();
                        isReload = false;
                    } else if (rowId != rowIdLast) {
                        isReload = true;
                        ArrayList<SpiralSlot> spiralSlotArrayList;
                        ArrayList<SpiralSlot> spiralSlotArrayList1;

                        spiralId = spiralIdLast;
                        rowId = rowIdLast;

                        // check if not loaded yet, then load from hw
                        int temp_id = getSlotListShowTempId(rowId); //get ID from current rowId
                        if (slotListShowTemp[temp_id].size() == 0) {
                            spiralSlotArrayList = SprialCore.spiralHW.getSlots(spiralId, rowId);
                            slotListShowTemp[temp_id].addAll(spiralSlotArrayList);
                        }
                        slotListShow.clear();
                        slotListShow.addAll(slotListShowTemp[temp_id]);
                        spiralSlotArrayList1 = SprialCore.spiralHW.getSlots(spiralId, rowId);
                        for (int i = 0; i < spiralSlotArrayList1.size(); i++) {
                            Log.d("SPIRAL/Activity", "a=" + spiralSlotArrayList1.get(i).PDName);
                            slotListOnFile.add(spiralSlotArrayList1.get(i));

                            Log.d("BEER_SERVICE", "Else slotListOnFileTemp["+temp_id+"] Add");
                            slotListOnFileTemp[temp_id].add(spiralSlotArrayList1.get(i));
                        }
                        loading.setAlpha((float) 0.0);
                        spiralSlotAdapter.notifyDataSetChanged();
                        isReload = false;
                    }

                    // get_wscmd counts polls left while the result dialog is open; -1 means
                    // nothing is pending. Starting at 10 allows ten polls, and the tenth, which
                    // drops it to 0, shows "Timeout!" unless a result ended the wait first.
                    if (get_wscmd > 0 && alertDialog.isShowing()) {
                        get_wscmd--;
                        String lastRes = SprialCore.spiralHW.getLastResult();
                        Log.d("SPIRAL/Activity", "lastRes : " + lastRes);
                        // "-" from getLastResult means no result yet. An empty strRet_wait ends
                        // the wait on any result; otherwise only a result equal to strRet_wait
                        // ends it.
                        if (!lastRes.equals("-")) {
                            resultTxt.setText(lastRes);
                            if (strRet_wait.length() == 0) {
                                close2.setVisibility(View.VISIBLE);
                                get_wscmd = -1;
                            } else if (strRet_wait.equals(lastRes)) {
                                close2.setVisibility(View.VISIBLE);
                                get_wscmd = -1;
                            }
                        } else {
                            resultTxt.setText("Waiting...(" + String.valueOf(get_wscmd) + ")");
                        }
                        if (get_wscmd == 0) {
                            resultTxt.setText("Timeout!");
                            close2.setVisibility(View.VISIBLE);
                            get_wscmd = -1;
                        }
                    }
                }
            }
        });
    }

    /**
     * Buttons 1 to 8 show spirals at indexes 0 to 7. A missing or null entry shows "Empty", which
     * onLongClick uses to skip the rename dialog.
     */
    public void setVMNameToButton() {
        if (spiralVMArrayList.size() > 0 && spiralVMArrayList.get(0) != null) {
            button1.setText(spiralVMArrayList.get(0).getTextStatus());
        } else {
            button1.setText("Empty");
        }
        if (spiralVMArrayList.size() > 1 && spiralVMArrayList.get(1) != null) {
            button2.setText(spiralVMArrayList.get(1).getTextStatus());
        } else {
            button2.setText("Empty");
        }
        if (spiralVMArrayList.size() > 2 && spiralVMArrayList.get(2) != null) {
            button3.setText(spiralVMArrayList.get(2).getTextStatus());
        } else {
            button3.setText("Empty");
        }
        if (spiralVMArrayList.size() > 3 && spiralVMArrayList.get(3) != null) {
            button4.setText(spiralVMArrayList.get(3).getTextStatus());
        } else {
            button4.setText("Empty");
        }
        if (spiralVMArrayList.size() > 4 && spiralVMArrayList.get(4) != null) {
            button5.setText(spiralVMArrayList.get(4).getTextStatus());
        } else {
            button5.setText("Empty");
        }
        if (spiralVMArrayList.size() > 5 && spiralVMArrayList.get(5) != null) {
            button6.setText(spiralVMArrayList.get(5).getTextStatus());
        } else {
            button6.setText("Empty");
        }
        if (spiralVMArrayList.size() > 6 && spiralVMArrayList.get(6) != null) {
            button7.setText(spiralVMArrayList.get(6).getTextStatus());
        } else {
            button7.setText("Empty");
        }
        if (spiralVMArrayList.size() > 7 && spiralVMArrayList.get(7) != null) {
            button8.setText(spiralVMArrayList.get(7).getTextStatus());
        } else {
            button8.setText("Empty");
        }
    }

    /**
     * Every line, including the last, gets "\n", so CRLF endings become "\n" and an empty stream
     * yields "". Bytes are decoded with the platform default charset, and closing the reader also
     * closes the stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Read and close errors reach the caller as exceptions.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * newFilePath is resolved against the source's parent directory unless it is absolute. An
     * existing target is deleted first because Files.move without REPLACE_EXISTING refuses to
     * overwrite. Any failure is only logged, with its first stack frame.
     */
    public static void changeFileName(String strPath, String newFilePath) {
        try {
            Path source = Paths.get(strPath);
            File oriFile = new File(newFilePath);

            if (oriFile.exists() && !oriFile.isDirectory()) {
                oriFile.delete();
                Files.move(source, source.resolveSibling(newFilePath));
            } else {
                Files.move(source, source.resolveSibling(newFilePath));
            }
        } catch (Exception ex) {
            Log.d("BEER", "changeFileName EX : " + ex.getStackTrace()[0].toString());
        }
    }

    /**
     * isAppend false truncates the file and true adds to its end; the file is created if missing
     * and no line separator is added.
     */
    public static void setStringToFile(String filePath, String msg, boolean isAppend) throws Exception {
        BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, isAppend));
        writer.append(msg);
        writer.close();
    }

    /**
     * No preference resource is loaded, so this screen stays empty.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }
    }
}
