package com.velnenor.agent.asset.common.resource;

/**
 * Thrown when encountering errors when parsing Json-data.
 */
public class JsonDeserializeException extends RuntimeException {
}
