/*
 * Holds one setting's title, fixed at construction because the field is final.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

public class SettingItem {
    public final String title;

    public SettingItem(String title) {
        this.title = title;
    }
}
