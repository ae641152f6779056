package com.velnenor.hostapp.xea20.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnenor.hostapp.xea20.R;

/**
 * Start page of the voice assistant setup, after the wearing tutorial or from the voice assistant
 * card: the user picks the assistant's language, and Next starts the setup tutorial, which
 * downloads that language's voice data. Skip leaves the setup for later and opens the first page.
 */
public class VoiceAssistantSetupActivity extends TutorialBaseActivity {

    private ListView mLanguageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup content = (ViewGroup) findViewById(R.id.fullscreen_content);
        getLayoutInflater().inflate(R.layout.activity_voice_assistant_setup, content, true);

        mLanguageList = (ListView) findViewById(R.id.voice_assistant_setup_language_list);
        mLanguageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLanguageList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.voice_assistant_setup_languages)));
        mLanguageList.setItemChecked(0, true);

        setBackButtonState(false, false);
        setNextButtonState(true, true);
        setSkipButtonState(true, true);
        setDoneButtonState(false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetupState.getInstance(this).startSetup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SetupState.getInstance(this).finishSetup();
    }

    @Override
    public void onNextButtonClick(View view) {
        String language = (String) mLanguageList.getItemAtPosition(
                mLanguageList.getCheckedItemPosition());
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra(TutorialActivity.EXTRA_SELECT_LANGUAGE, language);
        SetupState.getInstance(this).setShouldContinueSetup(true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSkipButtonClick(View view) {
        SetupState.getInstance(this).setShouldContinueSetup(false);
        startActivity(new Intent(this, Xea20FirstPageActivity.class));
        finish();
    }

    @Override
    public void onBackButtonClick(View view) {
        // NOP
    }

    @Override
    public void onDoneButtonClick(View view) {
        // NOP
    }
}
