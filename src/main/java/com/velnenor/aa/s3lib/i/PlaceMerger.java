package com.velnenor.aa.s3lib.i;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PlaceMerger {
    public static enum Decision {
        /** Keep the stored place */
        Keep,
        /** Keep both the stored and the suggested place */
        KeepBoth,
        /** Replace the stored place with the one from the suggested set */
        Replace,
        /** Use the suggested place under the key of the stored place */
        OverwritePlaceKey,
        /** Use the suggested place under the key of the stored place */
        Update;
    }

    public static interface Policy {
        /**
         * Decides how a matched pair of a stored place and a suggested place is merged.
         * See {@link Decision}; a null result is treated as {@link Decision#Keep}.
         */
        public Decision decide(Geofence suggester, Geofence suggest);

        /**
         * Should a suggested place that was not matched with any stored place
         * be included in the merged collection.
         */
        public boolean decide(Geofence suggestion);

        /**
         * Cost of merging the two places; lower means a better match.
         * {@link Float#MAX_VALUE} or more means the places are not merged.
         */
        public float shouldBeMerged(Geofence newPlace, Geofence bufferedPlaces);
    }

    /**
     * Merges the suggested places into the buffered places, as decided by the {@link Policy}.
     * Suggested places sharing a key with a buffered place are dropped first.
     */
    public static List<Geofence> merge(
            Collection<? extends Geofence> bufferedPlacesCollection,
            Collection<? extends Geofence> suggestedPlacesCollection,
            Policy negotiator)
    {
        // The result holds matched outcomes first, then unmatched buffered places, then accepted
        // unmatched suggestions.
        List<Geofence> merged = new ArrayList<Geofence>();

        List<Geofence> bufferedPlaces = new ArrayList<Geofence>();
        // A null collection counts as empty; copies keep the inputs unchanged while pairs are
        // removed below.
        if(bufferedPlacesCollection != null) {
            bufferedPlaces.addAll(bufferedPlacesCollection);
        }

        List<Geofence> suggestedPlaces = new ArrayList<Geofence>();
        if(suggestedPlacesCollection != null) {
            suggestedPlaces.addAll(suggestedPlacesCollection);
        }

        // Only the first suggestion with a matching key is dropped per buffered place, so a
        // duplicate key later in the list stays.
        for(Geofence buffered : bufferedPlaces) {
            Iterator<Geofence> iterator = suggestedPlaces.iterator();
            while(iterator.hasNext()) {
                if(buffered.getKey().equals(iterator.next().getKey())) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Repeatedly take the pair with the lowest merge cost until no pair is left
        do {
            // With both lists empty the loop body still runs once; minCost stays at MAX_VALUE and
            // it breaks out at once.
            int outer = 0, inner = 0;
            float minCost = Float.MAX_VALUE;

            for(int k=0; k < bufferedPlaces.size(); k++) {
                for(int l=0; l < suggestedPlaces.size(); l++) {
                    final float cost = negotiator.shouldBeMerged(bufferedPlaces.get(k), suggestedPlaces.get(l));

                    // Ties keep the earlier pair, so the first lowest cost in
                    // buffered-then-suggested order wins.
                    if(minCost <= cost) {
                        continue;
                    }

                    outer = k;
                    inner = l;
                    minCost = cost;
                }
            }

            // No pair cost below Float.MAX_VALUE means nothing more is merged.
            if(minCost == Float.MAX_VALUE) {
                break;
            }

            // Each place takes part in at most one merge, since both are removed before deciding.
            final Geofence measure = bufferedPlaces.remove(outer);
            final Geofence suggest = suggestedPlaces.remove(inner);

            Geofence newPlace;
            Decision decision = negotiator.decide(measure, suggest);

            if(decision == null) {
                decision = Decision.Keep;
            }

            switch (decision) {
                // Falls through into Replace, so both the stored and the suggested place are
                // added.
                case KeepBoth: {
                    merged.add(measure);
                }

                case Replace: {
                    newPlace = suggest;
                } break;

                case OverwritePlaceKey:
                case Update: {
                    // The result keeps the stored key but the suggested place type.
                    newPlace = suggest.clone(measure.getKey(), suggest.getPlaceType());
                } break;

                case Keep: {
                    newPlace = measure;
                } break;

                // Not reached for the current constants; it would drop both removed places.
                default: {
                    continue;
                }
            }

            // Loops while both lists still have places; emptying either ends the pairing.
            merged.add(newPlace);
        } while(bufferedPlaces.size() > 0 && suggestedPlaces.size() > 0);

        // unmatched buffered places are always kept
        merged.addAll(bufferedPlaces);

        // unmatched suggested places are added by policy
        for(Geofence suggested : suggestedPlaces) {
            // The single-argument decide is only asked for suggestions left unpaired.
            if(negotiator.decide(suggested)) {
                merged.add(suggested);
            }
        }

        return merged;
    }
}
