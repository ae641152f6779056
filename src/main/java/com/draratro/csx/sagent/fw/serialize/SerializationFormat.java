/*
 * Built-in serialization specs, each made of a format name, a version, a content type and whether
 * it is character-based. The id joins name and version with an underscore, so JSON_1 gets
 * "JSON_1", and toString returns that id. JSON_1 and SIMPLEJSON_1 share the application/json
 * content type, so the content type alone does not tell them apart.
 */
package com.draratro.csx.sagent.fw.serialize;

/**
 * Most of data format used to serialization/deserialization.
 * 
 */
public enum SerializationFormat implements SerializationSpec {

	/**
	 * Default serialization format.
	 */
	JSON_1("JSON", 1, "application/json", true),
	@Deprecated
	JAVA_1("JAVA", 1, "application/x-java-serialized-object", false),
	SIMPLEJSON_1("SIMPLEJSON", 1, "application/json", true);

	private final String mFormat;
	private final int mVersion;
	private final String contentType;
	private final String mId;
	private final boolean characterBased;

	private SerializationFormat(final String format, final int version,
			final String contentType, final boolean characterBased) {
		this.mFormat = format;
		this.mVersion = version;
		this.contentType = contentType;
		this.mId = this.mFormat + '_' + this.mVersion;
		this.characterBased = characterBased;
	}

	@Override
	public boolean isCharacterBased() {
		return characterBased;
	}

	@Override
	public final String getContentType() {
		return contentType;
	}

	public final String getId() {
		return mId;
	}

	@Override
	public String toString() {
		return getId();
	}

}
