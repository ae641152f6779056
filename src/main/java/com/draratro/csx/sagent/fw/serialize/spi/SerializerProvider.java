/*
 * Abstract bridge to a concrete serialization library, plus the static lookup that picks one for a
 * spec. loadProvider first asks the shared ProviderRegistry. On a miss it walks the ServiceLoader
 * entries and registers each one until one supports the spec. Failing that, it tries the default
 * JSON provider by class name, and finally throws NotSupportedSpecException listing the specs
 * known so far. Subclasses report their specs and build serializers; getSerializer validates the
 * spec before calling createSerializer.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SerializationSpec;

import java.util.ServiceLoader;
import java.util.Set;

/**
 * Bridge to a third-party serialization framework such as Google GSON.
 * 
 */
public abstract class SerializerProvider {

	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(SerializerProvider.class);

	private static final ProviderRegistry registry = new ProviderRegistry();

	protected SerializerProvider() {
	}

	public abstract Set<SerializationSpec> getSupportedSpecs();

	/**
	 * Loads the default provider reflectively, so that class needs a no-argument constructor
	 * newInstance can call. Returns null if the class is absent, and registers the instance when
	 * it loads.
	 */
	private static SerializerProvider loadDefault() {
		logger.info("loadDefault()");
		// Default provider, loaded by name
		final String className = "com.draratro.csx.sagent.fw.serialize.spi.json.SerializerRegistry";
		logger.info("Trying to load {} ...", className);
		try {
			final Class<?> clazz = Class.forName(className);
			final SerializerProvider provider = (SerializerProvider) clazz.newInstance();

			logger.info("Default provider {} has been loaded.", provider);

			registry.register(provider);

			return provider;
		}
		catch (final ClassNotFoundException e) {
			logger.info("Provider {} not found.", className);
			return null;
		}
		catch (final InstantiationException e) {
			throw new SAgentSerializationException("Provider com.draratro.csx.sagent.fw.serialize.spi.impl.SAgentDefaultSerializerProvider could not be instantiated", e);
		}
		catch (final IllegalAccessException e) {
			throw new SAgentSerializationException("Provider com.draratro.csx.sagent.fw.serialize.spi.impl.SAgentDefaultSerializerProvider could not be instantiated", e);
		}
	}

	/**
	 * Finds a provider supporting the spec, loading it if it is not cached.
	 * 
	 * @return a provider that supports the spec.
	 */
	public static SerializerProvider loadProvider(final SerializationSpec spec) {
		logger.trace("loadProvider({})", spec);

		// A cache hit skips all loading; the registry prefers the provider registered last for the
		// spec.
		final SerializerProvider cached = registry.findProvider(spec);
		if (cached != null) {
			logger.trace("Provider {} is found in cache.", cached);

			return cached;
		}

		logger.info("Provider for {} is not found in cache. Calling ServiceLoader.load(SAgentSerializerProvider.class)",
				spec);

		final ServiceLoader<SerializerProvider> loader = ServiceLoader.load(SerializerProvider.class);

		// The loop stops at the first match, so providers listed after it are not registered by
		// this call.
		for (final SerializerProvider provider : loader) {
			logger.info("{} was loaded. Added into cache.", provider);

			registry.register(provider);

			if (provider.getSupportedSpecs().contains(spec)) {
				logger.info("{} is supported for {}. Returning it.", provider, spec);

				return provider;
			}
		}

		// ===================================
		// Cannot find by Service API. Use default
		// ===================================

		final SerializerProvider fallback = loadDefault();

		// The default provider may load but not support the spec; it then stays registered and the
		// lookup still fails.
		if (fallback != null && fallback.getSupportedSpecs().contains(spec)) {
			return fallback;
		}

		// ===================================
		// Cannot find serializer.
		// ===================================

		throw new NotSupportedSpecException(spec, registry.getSpecs());
	}

	/**
	 * <p>
	 * Creates a serializer for the {@code spec}.
	 * </p>
	 * 
	 * @return a serializer for the spec
	 */
	public final BaseSerializer getSerializer(final SerializationSpec spec) {
		// Refuses specs this provider did not declare; the unsupported-spec exception becomes the
		// cause of an IllegalArgumentException.
		if (!getSupportedSpecs().contains(spec)) {
			throw new IllegalArgumentException(new NotSupportedSpecException(spec, getSupportedSpecs()));
		}

		return createSerializer(spec);
	}

	protected abstract BaseSerializer createSerializer(SerializationSpec spec);
}
