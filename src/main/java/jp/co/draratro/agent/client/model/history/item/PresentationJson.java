package jp.co.draratro.agent.client.model.history.item;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;

import java.io.Serializable;

public class PresentationJson implements Serializable {
    private static final long serialVersionUID = -9181288809980487616L;
    /**
     * Fully qualified class name, used to find the type again on restore.
     */
    private final String mClassName;
    private final String mObjectJson;

    /**
     * Constructor<br>
     *
     * @param presentation
     *            The Presentation that holds data <br>
     *            Presentation インターフェースを持つデータ群<br>
     */
    public PresentationJson(final Presentation presentation) {
        super();

        Preconditions.checkNotNull(presentation);

        this.mClassName = presentation.getClass().getName();
        // Gson writes only the object's fields, so anything not held in fields is lost on the
        // round trip.
        this.mObjectJson = new Gson().toJson(presentation);
    }

    /**
     * Get an object JSON transformed in by the class name. <br>
     * クラス名で渡されたクラスに変換を行ったオブジェクトJSONを取得します。<br>
     *
     * @param objectJson
     *            Object JSON. <br>
     *            変換するオブジェクトJSON<br>
     * @param objectClass
     *            Class used in conversion. <br>
     *            JSONのObjectが持つクラス<br>
     * @return Class object<br>
     *         変換を行ったクラス<br>
     */
    @SuppressWarnings("unchecked")
    private Presentation getObject(final String objectJson, final Class<?> objectClass) {
        final Gson gson = new Gson();
        // Gson builds the object from the JSON; the cast fails if the stored class is not a
        // Presentation.
        return (Presentation) gson.fromJson(objectJson, objectClass);
    }

    /**
     * Get the Presentation restored from JSON. <br>
     * JSONから復元したPresentationを取得します。<br>
     *
     * @return Presentation. <br>
     *         Presentation<br>
     */
    public Presentation getPresentation() {
        Presentation presentation = null;

        Class<?> presentationClass = null;
        try {
            // Throws as an unchecked exception if the class is missing at restore time, so callers
            // get no checked error.
            presentationClass = Class.forName(mClassName);
        } catch (final ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Class.forName either returns a class or throws, so this branch always runs.
        if (presentationClass != null) {
            presentation = getObject(mObjectJson, presentationClass);
        }

        return presentation;
    }
}
