/*
 * Wraps a rule pattern whose capture groups are written as named groups such as (?<CITY>...), and
 * uses those names to label what each group captured. The constructor strips the ?<NAME> markers
 * to get a plain pattern for matches(), while extractSlots() passes the raw text through
 * matchSlots() to pair names with groups by position. Both try the sentence text first and fall
 * back to its pronunciation.
 */
package com.velnenor.agent.asset.common.nlu.result;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.velnenor.agent.asset.common.nlu.Sentence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The regular expression matcher for slot names and phases as the POJO.
 */
public final class RegularExpression {

  /**
   * The regular expression character for slot name. example `(?<SlotName>xxxx).
   */
  private static final Pattern slotNamePattern = Pattern.compile("\\(\\?<([A-Z][\\-_A-Z0-9]*)>");

  /**
   * The regular expression character for slot placeholder. example `?<SlotName>`.
   */
  private static final Pattern slotPlaceholderPattern = Pattern
      .compile("(\\?<[A-Z][\\-_A-Z0-9]*>)");

  private final Pattern pattern;

  private final String regex;

  private final Set<String> slotNames;

  private RegularExpression(String regEx) {
    this.regex = checkNotNull(regEx);
    this.slotNames = findSlotNames(regEx);
    // Only the ?<NAME> part is removed and the opening parenthesis stays, so "(?<FROM>\\w+) to
    // (?<TO>\\w+)" compiles as "(\\w+) to (\\w+)" with groups 1 and 2.
    this.pattern = Pattern.compile(slotPlaceholderPattern.matcher(regEx).replaceAll(""));
  }

  /**
   * Names are collected in order of appearance, the i-th name labels group i+1, and only the first
   * match is used. For the pattern above and "Tokyo to Osaka" the result is Slot("Tokyo", FROM)
   * and Slot("Osaka", TO). Groups that matched nothing or matched empty are skipped, and when
   * there is no match the list is empty.
   */
  static List<Slot> matchSlots(String regEx, String sentence) {
    List<Slot> returnSlots = new ArrayList<>();
    List<String> slotNames = new ArrayList<>();
    Matcher slotPlaceholderMatcher = slotPlaceholderPattern.matcher(regEx);
    while (slotPlaceholderMatcher.find()) {
      String slotPlaceholder = slotPlaceholderMatcher.group(1);
      slotNames.add(slotPlaceholder.replace("?<", "").replace(">", ""));
    }
    // replaceAll resets the matcher, so reusing it after the find loop still rewrites the whole
    // regex.
    Pattern pattern = Pattern.compile(slotPlaceholderMatcher.replaceAll(""));
    Matcher m = pattern.matcher(sentence);
    if (m.find()) {
      for (int index = 0; index < m.groupCount() && index < slotNames.size(); index++) {
        String slotName = slotNames.get(index);
        String phrase = m.group(index + 1);
        if (!Strings.isNullOrEmpty(phrase)) {
          returnSlots.add(new Slot(phrase, slotName));
        }
      }
    }
    return returnSlots;
  }

  public static RegularExpression of(String regEx) {
    return new RegularExpression(regEx);
  }

  static Set<String> findSlotNames(String regEx) {
    Set<String> slotNameSet = new HashSet<>();
    Matcher matcher = slotNamePattern.matcher(regEx);
    while (matcher.find()) {
      slotNameSet.add(matcher.group(1));
    }
    return slotNameSet;
  }

  public boolean matches(Sentence sentence) {
    boolean matchesResult = this.pattern.matcher(sentence.getSentence()).find();
    if (!matchesResult) {
      matchesResult = this.pattern.matcher(sentence.getPronunciation()).find();
    }
    return matchesResult;
  }

  public List<Slot> extractSlots(Sentence sentence) {
    List<Slot> slots = matchSlots(regex, sentence.getSentence());
    // Pronunciation is tried only when the text gives no slots, so slots from the text are never
    // merged with slots from the pronunciation.
    if (slots.isEmpty()) {
      slots = matchSlots(regex, sentence.getPronunciation());
    }
    return slots;
  }

  @Override
  public String toString() {
    return "NluRegex{" +
        "mPattern=" + pattern +
        ", mRegex='" + regex + '\'' +
        ", mSlotNames=" + slotNames +
        '}';
  }
}
