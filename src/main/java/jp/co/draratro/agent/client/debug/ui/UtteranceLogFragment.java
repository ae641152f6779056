/*
 * Debug screen for utterance logs. It lists log names from UtteranceLogger in a spinner, reads the
 * selected log asynchronously and shows its text. Buttons delete the logs, copy the shown text to
 * the clipboard and share the clipboard text. The host must be a DebugSettingActivity, which
 * onAttach casts and keeps; the read callback is also built there, before any selection can occur.
 * onViewCreated wires the widgets, and each onResume rebuilds the spinner and selects its last
 * name.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.DebugSettingActivity;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.client.model.logger.UtteranceLogger;
import jp.co.draratro.agent.client.model.logger.UtteranceLoggerListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtteranceLogFragment extends LeakWatchedFragment {

    private DebugSettingActivity ctx;
    private Spinner utteranceLogSpinner;
    private TextView utteranceLogView;
    private Button deleteLogButton;
    private Button copyLogButton;
    private Button shareLogButton;
    /**
     * Created once per attach and passed to every readLog call; it moves the delivered text onto
     * the main thread before setting it.
     */
    private UtteranceLoggerListener utteranceLogListener;

    private final Logger mLogger = LoggerFactory.getLogger(UtteranceLogFragment.class);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLogger.debug("onAttach");
        // Hosting this fragment in any other activity type throws ClassCastException here.
        ctx = DebugSettingActivity.class.cast(activity);
        utteranceLogListener = createLogListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLogger.debug("onCreateView");
        View root = inflater.inflate(AppResource.Layout.sagent_debug_utterance_log, container, false);
        // The listener only sees keys while the root has focus, hence focusable in touch mode and
        // requestFocus below. A back key release pops the back stack and is consumed; every other
        // key event is passed on.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    ctx.getFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLogger.debug("onViewCreated");
        utteranceLogSpinner = Spinner.class.cast(view.findViewById(AppResource.Id.utteranceLogSpinner));
        // This first adapter is replaced by updateView on each resume; the selection listener set
        // below stays on the spinner across those swaps.
        String[] utteranceLogNameList = UtteranceLogger.getInstance().getUtteranceLogNameList(ctx);
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(ctx,utteranceLogNameList);

        utteranceLogSpinner.setAdapter(adapter);
        utteranceLogSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = Spinner.class.cast(parent);
                // StringSpinnerAdapter.getItem returns the stored string, so this is the log name
                // as listed.
                String fileName = spinner.getSelectedItem().toString();
                // The text arrives later through the listener, not as a return value.
                UtteranceLogger.getInstance().readLog(ctx, fileName, utteranceLogListener);
            }
        });
        utteranceLogView = TextView.class.cast(view.findViewById(AppResource.Id.utteranceLogView));

        deleteLogButton = Button.class.cast(view.findViewById(AppResource.Id.deleteUttenranceLogButton));
        deleteLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shown text at once, then rebuilds the spinner from whatever names
                // remain.
                UtteranceLogger.getInstance().deleteLog(getActivity());
                utteranceLogView.setText("");
                updateView();
            }
        });

        copyLogButton = Button.class.cast(view.findViewById(AppResource.Id.copyUttenranceLogButton));
        copyLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                String data = utteranceLogView.getText().toString();
                // ClipData exists from API level 11; older releases fall back to the plain text
                // setter.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("LABEL", data));
                } else {
                    clipboard.setText(data);
                }
            }
        });

        shareLogButton = Button.class.cast(view.findViewById(AppResource.Id.shareClipboardContentsButton));
        shareLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClipboardContents();
            }
        });

    }

    private UtteranceLoggerListener createLogListener() {
        return new UtteranceLoggerListener() {
            @Override
            public void onLogReadEndNotify(final String logInfo) {
                // ログの更新処理はメインスレッドで実行の必要有り
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        utteranceLogView.setText(logInfo);
                    }
                });
            }
        };
    }

    /**
     * Shares the first item of the current primary clip as plain text with a fixed subject. That
     * is whatever the clipboard holds, not necessarily the log copied here, and with no clip at
     * all it returns without starting anything.
     */
    private void shareClipboardContents() {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();

        if (clipData == null) {
            return;
        }

        ClipData.Item item = clipData.getItemAt(0);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "UtteranceLog");
        intent.putExtra(Intent.EXTRA_TEXT, item.getText());
        startActivity(intent);
    }

    /**
     * Reloads the names on every call so added or deleted logs show up. It then selects the last
     * index, for example 2 when there are three names, which lets the selection listener read that
     * log.
     */
    private void updateView() {
        String[] utteranceLogNameList = UtteranceLogger.getInstance().getUtteranceLogNameList(ctx);
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(ctx,utteranceLogNameList);
        utteranceLogSpinner.setAdapter(adapter);
        utteranceLogSpinner.setSelection(utteranceLogNameList.length - 1);
    }
}
