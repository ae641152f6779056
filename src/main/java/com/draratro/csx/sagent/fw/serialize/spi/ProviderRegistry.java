/*
 * Concurrent cache of serializer providers, keyed by the specs they support. register adds a
 * provider only once, by set equality, and puts it at the head of each of its specs' lists. So
 * findProvider returns the provider registered last for a spec, or null if none. getSpecs exposes
 * a read-only live view of every spec registered so far.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.serialize.SerializationSpec;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ProviderRegistry {

	private final ConcurrentMap<SerializationSpec, List<SerializerProvider>> providersBySpec = new ConcurrentHashMap<SerializationSpec, List<SerializerProvider>>();
	private final Set<SerializerProvider> providers = Collections.synchronizedSet(new LinkedHashSet<SerializerProvider>());

	Set<SerializationSpec> getSpecs() {
		return Collections.unmodifiableSet(providersBySpec.keySet());
	}

	synchronized boolean register(final SerializerProvider provider)
	{
		boolean added = providers.add(provider);
		if (added)
		{
			for (SerializationSpec spec : provider.getSupportedSpecs())
			{
				List<SerializerProvider> providers = providersBySpec.get(spec);

				if (providers == null)
				{
					// A list is created only just before a provider is added to it, so
					// findProvider never sees an empty list.
					providers = new CopyOnWriteArrayList<SerializerProvider>();
					providersBySpec.put(spec, providers);
				}

				// Add to head
				providers.add(0, provider);
			}
		}
		return added;
	}

	SerializerProvider findProvider(SerializationSpec spec) {
		List<SerializerProvider> providers = providersBySpec.get(spec);

		return providers != null ? providers.get(0) : null;
	}
}
