/*
 * Wraps a contact record together with normalized name, reading, nickname and attribute strings,
 * all computed once in the constructor so that many match tests can run without redoing the work.
 * Each match method compares a query string to these fields by equality, prefix, containment,
 * similarity or phonetic similarity and only returns a boolean. The score changes only through
 * addScore. toContact copies the running total into the wrapped record, so it belongs after
 * scoring.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

import com.draratro.csx.sagent.common.util.common.JapaneseTextConverter;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.contact.OrganizationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.contact.RelationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.StructuredPostalItem;

import java.util.Locale;

/**
 * This is a convenience class used for performing contact
 * matching. Each contact carries a score that can be raised while it is
 * compared against a query. This class pre-computes normalized versions
 * of the name fields for efficiency.
 */
public class ScoredContact {
    /**
     * Kept by reference; toContact writes the score into this same record.
     */
    private ContactRecord contact;
    private String family;
    /**
     * familyPlain, givenPlain and nicknamePlain are accent-folded copies used only by
     * matchesPlainName.
     */
    private String familyPlain;
    private String given;
    private String givenPlain;
    private String familyKana;
    private String givenKana;
    /**
     * nameFamilyFirst and nameGivenFirst join family and given with no separator, one in each
     * order; both stay null unless both parts are non-blank after the split.
     */
    private String nameFamilyFirst;
    private String nameGivenFirst;
    private String nickname;
    private String nicknamePlain;
    /**
     * Family reading followed by given reading, taken after any split.
     */
    private String kanaFull;
    /**
     * Running score; starts at 0 and only addScore changes it.
     */
    private int mScore;
    /**
     * Space-separated tokens of the family and given names, used by matchesWord.
     */
    private String[] words;
    /**
     * Lowercased profile attributes, each preceded by a space, as built by collectAttributes.
     */
    private String mAttribute;

    /**
     * Construct an instance of ScoredContact wrapping a contact record. The
     * scored record is returned by the {@link #toContact() } method.
     * 
     * @param contact
     *            the contact record
     * @param locale
     *            locale settings
     */
    public ScoredContact(ContactRecord contact, Locale locale) {
        this.contact = contact;
        // A null display name becomes empty; otherwise it is lowercased with the given locale and
        // trimmed before the further conversions.
        this.family = contact.getSeiDisp() == null ? "" : contact
                .getSeiDisp().toLowerCase(locale).trim();
        this.family = JapaneseTextConverter.replaceIdeographicSpace(family);
        this.family = JapaneseTextConverter.hiraganaToKatakana(family);
        // familyPlain and givenPlain are taken here, before the split below, so they keep the
        // unsplit values.
        this.familyPlain = JapaneseTextConverter.foldAccentsToAscii(family);
        this.given = contact.getNamaeDisp() == null ? "" : contact
                .getNamaeDisp().toLowerCase(locale).trim();
        this.given = JapaneseTextConverter.replaceIdeographicSpace(given);
        this.given = JapaneseTextConverter.hiraganaToKatakana(given);
        this.givenPlain = JapaneseTextConverter.foldAccentsToAscii(given);
        // If only one of the name fields is filled and it contains a space,
        // split it at the last space into family and given name.
        if (family.length() == 0 && given.length() > 0 && given.contains(" ")) {
            // Example: empty family and given "anna van berg" give lastSpace 8, so family becomes
            // "anna van" and given becomes "berg".
            int lastSpace = given.lastIndexOf(" ");
            family = given.substring(0, lastSpace);
            given = given.substring(lastSpace + 1, given.length());
        } else if (family.length() > 0 && given.length() == 0
                && family.contains(" ")) {
            // given is cut out of family before family is shortened; in the other order the given
            // part would already be gone. Example: "yamada taro" gives given "taro" and family
            // "yamada".
            int lastSpace = family.lastIndexOf(" ");
            given = family.substring(lastSpace + 1, family.length());
            family = family.substring(0, lastSpace);
        }
        // Readings are lowercased but not trimmed, and they also pass through toFullWidthKana,
        // unlike the display names.
        this.familyKana = contact.getSeiFurigana() == null ? "" : contact
                .getSeiFurigana().toLowerCase(locale);
        this.familyKana = JapaneseTextConverter
                .replaceIdeographicSpace(familyKana);
        this.familyKana = JapaneseTextConverter.hiraganaToKatakana(familyKana);
        this.familyKana = JapaneseTextConverter.toFullWidthKana(familyKana);
        this.givenKana = contact.getNamaeFurigana() == null ? "" : contact
                .getNamaeFurigana().toLowerCase(locale);
        this.givenKana = JapaneseTextConverter.replaceIdeographicSpace(givenKana);
        this.givenKana = JapaneseTextConverter.hiraganaToKatakana(givenKana);
        this.givenKana = JapaneseTextConverter.toFullWidthKana(givenKana);
        // If only one of the reading fields is filled and it contains a space,
        // split it at the last space into family and given reading.
        if (familyKana.length() == 0 && givenKana.length() > 0
                && givenKana.contains(" ")) {
            // Same last-space split as for the display names, applied to the readings.
            int lastSpace = givenKana.lastIndexOf(" ");
            familyKana = givenKana.substring(0, lastSpace);
            givenKana = givenKana.substring(lastSpace + 1, givenKana.length());
        } else if (familyKana.length() > 0 && givenKana.length() == 0
                && familyKana.contains(" ")) {
            int lastSpace = familyKana.lastIndexOf(" ");
            givenKana = familyKana.substring(lastSpace + 1, familyKana.length());
            familyKana = familyKana.substring(0, lastSpace);
        }
        // Built from the split readings; if both readings are empty it is "", which
        // matchesFullName skips.
        this.kanaFull = familyKana + givenKana;
        this.nameFamilyFirst = null;
        this.nameGivenFirst = null;
        // The nickname comes from the record's group key and gets only lowercasing and trimming,
        // not the kana conversions.
        this.nickname = contact.getGroupKey() == null ? "" : contact
                .getGroupKey().toLowerCase(locale).trim();
        this.nicknamePlain = JapaneseTextConverter.foldAccentsToAscii(nickname);
        this.mScore = 0;
        if (!StringUtils.isBlank(family) && !StringUtils.isBlank(given)) {
            // Proper family_first and given_first vars
            this.nameFamilyFirst = this.family + this.given;
            this.nameGivenFirst = this.given + this.family;
        }
        // Joins family and given with one space and splits again; "yamada" and "taro" give
        // ["yamada", "taro"], a family alone gives "yamada " which splits to ["yamada"] because
        // trailing empty strings are dropped, and two blank names give [""].
        String nameMatch = "";
        if (!StringUtils.isBlank(family)) {
            nameMatch = this.family + " ";
        }
        if (!StringUtils.isBlank(given)) {
            nameMatch += this.given;
        }
        this.words = nameMatch.split(" ");
        this.mAttribute = collectAttributes(locale);
    }

    /**
     * Gather a lowercase field of all attributes attached to the contact's
     * profile: relations, organizations, postal addresses, phone labels,
     * IM addresses, nicknames and URLs.
     * 
     * @param locale
     *            The users current locale.
     * 
     * @return A concatenation of relevant contact attributes.
     */
    private String collectAttributes(Locale locale) {
        // Every non-blank item is appended with a leading space, so the result is either "" or
        // starts with a space, such as " sales tokyo". Each collection getter of the record must
        // return non-null, or the loop throws.
        String attributes = "";
        for (RelationItem relation : contact.getRelation()) {
            if (StringUtils.isNotBlank(relation.getName())) {
                attributes += " " + relation.getName();
            }
            if (StringUtils.isNotBlank(relation.getLabel())) {
                attributes += " " + relation.getLabel();
            }
        }
        for (OrganizationItem organization : contact.getOrganizations()) {
            if (StringUtils.isNotBlank(organization.getCompany())) {
                attributes += " " + organization.getCompany();
            }
            if (StringUtils.isNotBlank(organization.getDepartment())) {
                attributes += " " + organization.getDepartment();
            }
            if (StringUtils.isNotBlank(organization.getTitle())) {
                attributes += " " + organization.getTitle();
            }
        }
        for (StructuredPostalItem postalAddress : contact.getPostalAddresses()) {
            if (StringUtils.isNotBlank(postalAddress.getCity())) {
                attributes += " " + postalAddress.getCity();
            }
            if (StringUtils.isNotBlank(postalAddress.getCountry())) {
                attributes += " " + postalAddress.getCountry();
            }
            if (StringUtils.isNotBlank(postalAddress.getRegion())) {
                attributes += " " + postalAddress.getRegion();
            }
        }
        for (PhoneNumberItem phone : contact.getPhoneNumbers()) {
            if (StringUtils.isNotBlank(phone.getLabel())) {
                attributes += " " + phone.getLabel();
            }
        }
        for (String imAddress : contact.getImAddresses()) {
            if (StringUtils.isNotBlank(imAddress)) {
                attributes += " " + imAddress;
            }
        }
        for (String nick : contact.getNickNames()) {
            if (StringUtils.isNotBlank(nick)) {
                attributes += " " + nick;
            }
        }
        for (String url : contact.getUrls()) {
            if (StringUtils.isNotBlank(url)) {
                attributes += " " + url;
            }
        }
        // Only the finished string is lowercased; the items are otherwise taken as stored, without
        // trimming or kana conversion.
        return attributes.toLowerCase(locale);
    }

    /**
     * Get the contact represented by this scored contact.
     * 
     * @return The contact record this wraps.
     */
    public ContactRecord toContact() {
        // Overwrites the record's score with the current total on every call; the returned object
        // is the record given to the constructor, not a copy made here.
        this.contact.setScore(this.mScore);
        return this.contact;
    }

    /**
     * Get whether the name fields of the contact exactly match a string. This
     * method tries the family_first and given_first combinations, each of the
     * name and reading fields, and the nickname.
     * 
     * @param name
     *            the name to match against
     * 
     * @return Whether the name properly matches the contact.
     */
    public boolean matchesExactly(String name) {
        // Case-sensitive equals against the normalized fields, so name must already be lowercased
        // and converted the same way; kanaFull is not tried here.
        if (!StringUtils.isBlank(this.nameFamilyFirst)
                && this.nameFamilyFirst.equals(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.nameGivenFirst)
                && this.nameGivenFirst.equals(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.family) && this.family.equals(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.given) && this.given.equals(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.familyKana)
                && this.familyKana.equals(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.givenKana)
                && this.givenKana.equals(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.nickname)
                && this.nickname.equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * Get whether a full concatenation of the name fields matches a specified
     * name. We attempt three matches: against the constructed family_first and
     * given_first, and against the combined reading fields.
     * 
     * @param name
     *            The fully concatenated name to match against.
     * 
     * @return Whether the name properly matches the contact.
     */
    public boolean matchesFullName(String name) {
        // Only the joined forms are tried, so a lone family name matches here only if isSimilar
        // accepts it against a whole joined name.
        if (!StringUtils.isBlank(this.nameFamilyFirst)
                && StringUtils.isSimilar(name, this.nameFamilyFirst)) {
            return true;
        }
        if (!StringUtils.isBlank(this.nameGivenFirst)
                && StringUtils.isSimilar(name, this.nameGivenFirst)) {
            return true;
        }
        if (!StringUtils.isBlank(this.kanaFull)
                && StringUtils.isSimilar(name, this.kanaFull)) {
            return true;
        }
        return false;
    }

    /**
     * Get whether any of the name fields matches a specified name. We attempt
     * seven matches: the constructed family_first and given_first, the family
     * and given fields, the family and given reading fields, and the nickname.
     * 
     * @param name
     *            the name to match against
     * 
     * @return Whether the name properly matches the contact.
     */
    public boolean matchesAnyName(String name) {
        // Same seven fields as matchesExactly, compared with isSimilar and the query as the first
        // argument; kanaFull is left out.
        if (!StringUtils.isBlank(this.nameFamilyFirst)
                && StringUtils.isSimilar(name, this.nameFamilyFirst)) {
            return true;
        }
        if (!StringUtils.isBlank(this.nameGivenFirst)
                && StringUtils.isSimilar(name, this.nameGivenFirst)) {
            return true;
        }
        if (!StringUtils.isBlank(this.family)
                && StringUtils.isSimilar(name, this.family)) {
            return true;
        }
        if (!StringUtils.isBlank(this.given)
                && StringUtils.isSimilar(name, this.given)) {
            return true;
        }
        if (!StringUtils.isBlank(this.familyKana)
                && StringUtils.isSimilar(name, this.familyKana)) {
            return true;
        }
        if (!StringUtils.isBlank(this.givenKana)
                && StringUtils.isSimilar(name, this.givenKana)) {
            return true;
        }
        if (!StringUtils.isBlank(this.nickname) 
                && StringUtils.isSimilar(name, this.nickname)) {
            return true;
        }
        return false;
    }

    /**
     * Get whether the plain (accent-folded) family, given or nickname field
     * of the contact sounds similar to a specified name.
     * 
     * @param name
     *            The name to match against the fields of this contact.
     * 
     * @return Returns true if the contact has a name that appears similar or
     * identical to the specified name parameter.
     */
    public boolean matchesPlainName(String name) {
        // diff is a one-element array that each call can write into; the same array is reused for
        // all three calls and its value is not read here. Readings are not tried.
        int[] diff = new int[] { 0 };
        if (!StringUtils.isBlank(this.familyPlain)
                && StringUtils.isPhoneticallySimilar(name, this.familyPlain,
                        false, diff)) {
            return true;
        }
        if (!StringUtils.isBlank(this.givenPlain)
                && StringUtils.isPhoneticallySimilar(name, this.givenPlain,
                        false, diff)) {
            return true;
        }
        if (!StringUtils.isBlank(this.nicknamePlain)
                && StringUtils.isPhoneticallySimilar(name, this.nicknamePlain,
                        false, diff)) {
            return true;
        }
        return false;
    }

    /**
     * Get whether a specified name matches the beginning of any of the name
     * fields of the contact.
     * 
     * @param name
     *            the name to match against
     * 
     * @return Whether the name properly matches the contact.
     */
    public boolean startsWithAnyName(String name) {
        // Tests whether a field begins with the query, not the reverse; "yama" matches family
        // "yamada". An empty query matches any non-blank field, because every string starts with
        // "".
        if (!StringUtils.isBlank(this.nameFamilyFirst)
                && this.nameFamilyFirst.startsWith(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.nameGivenFirst)
                && this.nameGivenFirst.startsWith(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.family)
                && this.family.startsWith(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.given)
                && this.given.startsWith(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.familyKana)
                && this.familyKana.startsWith(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.givenKana)
                && this.givenKana.startsWith(name)) {
            return true;
        }
        if (!StringUtils.isBlank(this.nickname)
                && this.nickname.startsWith(name)) {
            return true;
        }
        return false;
    }

    /**
     * Get whether a specified attribute string appears as part of any of the
     * attributes stored for a contact. This method also splits the specified
     * attribute on the Japanese particle "の" to improve detection accuracy.
     * 
     * @param attribute
     *            the attribute to search for
     * 
     * @return Whether the attribute was found.
     */
    public boolean matchesAttribute(String attribute) {
        // The leading space makes a hit start at the beginning of a stored item or word; with "
        // sales tokyo", "tokyo" is found but "kyo" is not. attribute is not lowercased here, so it
        // has to be lowercase already.
        String match = " " + attribute;
        boolean found = (!StringUtils.isBlank(this.mAttribute) && this.mAttribute
                .contains(match));
        if (!found) {
            // Look for any NO words that might divide the matching.
            String[] words = attribute.split("の");
            // For example "営業部の部長" splits into "営業部" and "部長", and a hit on either part returns
            // true; a query without の gives a single part, already tested above, so the loop is
            // skipped.
            if (words.length > 1) {
                for (String word : words) {
                    match = " " + word;
                    if ((!StringUtils.isBlank(this.mAttribute) && this.mAttribute
                            .contains(match))) {
                        return true;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Get whether a specified name contains any of the name fields of
     * the contact.
     * 
     * @param name
     *            the name to match against
     * 
     * @return Whether the name contains one of the name fields.
     */
    public boolean containsAnyName(String name) {
        // The query has to contain a field, the reverse of startsWithAnyName; "yamada taro san"
        // contains the family "yamada". Readings and the nickname are not tried.
        if (!StringUtils.isBlank(this.nameFamilyFirst)
                && name.contains(this.nameFamilyFirst)) {
            return true;
        }
        if (!StringUtils.isBlank(this.nameGivenFirst)
                && name.contains(this.nameGivenFirst)) {
            return true;
        }
        if (!StringUtils.isBlank(this.family)
                && name.contains(this.family)) {
            return true;
        }
        if (!StringUtils.isBlank(this.given)
                && name.contains(this.given)) {
            return true;
        }
        return false;
    }

    /**
     * Get whether a name or word exactly matches the specified word string.
     * 
     * @param word
     *            the word to compare to the name fields
     * 
     * @return Whether the word exactly matches the name fields
     */
    public boolean matchesWord(String word) {
        // Whole-token equality; "van" matches a contact whose family became "anna van", and the
        // length check skips the empty token left when both names are blank.
        if (words.length > 0) {
            for (String name : words) {
                if (name.length() > 0 && name.equals(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds specified to score.
     * 
     * @param score
     *            The score to be added to the current score.
     */
    public void addScore(int score) {
        // Negative values lower the score; the total is plain int addition with no bounds.
        this.mScore = this.mScore + score;
    }

    /**
     * Get the score of the contact.
     * 
     * @return The score previously specified for the contact.
     */
    public int getScore() {
        // ScoreComparator reads this running total; the wrapped record receives it only through
        // toContact.
        return this.mScore;
    }

}
