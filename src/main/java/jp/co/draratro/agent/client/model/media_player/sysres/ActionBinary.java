package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.common.base.MoreObjects;

/**
 * The "binary" object of an action: the sound file it plays, relative to the resource folder.
 */
public class ActionBinary {

    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String _file) {
        this.file = _file;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ActionBinary.class)
                .add("file", this.file)
                .toString();
    }
}
