/*
 * Pulls the lead text of an article page out of its markup with an XML pull parser, using a set of
 * local flags that track which element the parser is in. The first title tag gives the article
 * title, and paragraph text is collected only while no category link, sup, coordinates or nowrap
 * span, table or (once the title is found) div is open. The title counts as found when the bold
 * text gathered so far contains it, as judged by isTitleInText; until then, closing a div or table
 * throws the collected text away. Category links matching both settings patterns reject the page
 * with an empty list. The html tag's lang attribute is kept for getLang.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.wikipedia;

import android.util.Xml;

import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PageContentParser {

    private final Logger mLogger = LoggerFactory.getLogger(PageContentParser.class);

    private final BracketStripper bracketStripper = new BracketStripper();

    /**
     * Overwritten by each html start tag, so it becomes null if that tag has no lang attribute; it
     * holds the value of the most recent parse on this instance.
     */
    private String lang = "";

    /**
     * ページ本文から記事冒頭の段落テキストを抽出する
     */
    protected ArrayList<String> parseParagraphs(final String page, final KnowledgeReverseInvokerTarget.LanguageSetting settings) {
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<String> paragraphs = new ArrayList<>();

        //記事タイトルを含む太字がまだ見つかっていないフラグ
        Boolean isFirstLoop = true;
        String subDirRex = settings.getCategoryPrefix();
        String disambiguationPageTitleEnd = settings.getSiteName();
        String disambiguationPageTitleRex = settings.getDisambiguationRegex();
        Pattern subDirPattern = Pattern.compile(subDirRex);
        Pattern disambiguationPageTitlePattern = Pattern.compile(disambiguationPageTitleRex);
        // The greedy group keeps everything before the last " - " or " — " that is followed by the
        // site name; with site name "Site", "A - B - Site" yields "A - B"; the site name is
        // inserted unquoted, so it is read as a regex.
        Pattern titleFinider = Pattern.compile("(.*) (?:-|—) " + disambiguationPageTitleEnd);

        //ターゲットページのタイトル。最初のタイトル処理時に設定する。
        String targetPageTitle = "";
        //対象段落の処理を終えたフラグ
        Boolean passedHr = false;
        //div タグ処理中のフラグ
        Boolean infoSquare = false;
        //カテゴリリンク処理中のフラグ
        boolean catLink = false;
        //sup タグ処理中のフラグ
        Boolean square = false;
        //表処理中のフラグ
        Boolean tateWeEnter = false;
        //title タグ処理中のフラグ
        Boolean titleJp = false;
        //title タグ処理完了済のフラグ
        Boolean titleParse = false;
        //段落が始まっていないフラグ
        Boolean hasHarf = true;
        //段落処理中のフラグ
        Boolean privateFlag = false;
        //太字処理中のフラグ
        Boolean privateFlag2 = false;
        //b タグ処理完了済のフラグ
        Boolean isSpecialPage = false;

        //太字テキストの蓄積用の変数
        String titleCheck = "";

        //span nowrap の開始カウント
        int spanStart = 0;
        //span nowrap の処理中フラグ
        Boolean spanFlag = false;

        try {
            parser.setInput(new StringReader(page));
        } catch (XmlPullParserException ignored) {
            ignored.printStackTrace();
        }

        try {
            int eventType = parser.getEventType();

            // One event is handled per pass; the tag name and the id, title and class attributes
            // are read before the switch for every event type.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                String idName = parser.getAttributeValue(null, "id");
                String titleName = parser.getAttributeValue(null, "title");
                String clName = parser.getAttributeValue(null, "class");

                switch (eventType) {

                    case XmlPullParser.START_TAG://開始タグ

                        // Only title tags seen before a title has been matched are considered;
                        // titleParse becomes true only when titleFinider matches the title text.
                        if ("title".equals(tagName) && titleParse == false) {
                            titleJp = true;
                        } else if ("div".equals(tagName)) {
                            // Before the title is found, a div does not block text; instead its
                            // end tag resets the collection.
                            if (!isFirstLoop) {
                                //div start
                                infoSquare = true;
                            }
                            if ("mw-normal-catlinks".equals(idName)) {
                                catLink = true;
                            }
                            //hidden確認
                            if (catLink == true && "mw-hidden-catlinks".equals(idName)) {
                                catLink = false;
                            }
                        } else if ("table".equals(tagName)) {
                            tateWeEnter = true;
                        } else if ("h2".equals(tagName)) {
                            // An h2 before any paragraph has started, or before the title is found
                            // in bold, ends parsing with an empty list.
                            if (hasHarf || isFirstLoop) {
                                paragraphs.clear();
                                return paragraphs;// h2 開始 のリターン
                            } else if (catLink == false && privateFlag == true && passedHr == false) {
                                passedHr = true;
                            } else if (catLink == true && privateFlag == true && passedHr == true) {
                                catLink = false;
                            }
                        } else if ("a".equals(tagName) && catLink == true) {
                            //カテゴリリンクのタイトル確認
                            if (matchesPatterns(titleName, subDirPattern, disambiguationPageTitlePattern)) {
                                paragraphs.clear();
                                return paragraphs;
                            }
                        } else if ("p".equals(tagName)) {//段落開始
                            // After the title is found, any new p marks the lead as finished, so
                            // no text after that point is collected.
                            if (!isFirstLoop) {
                                passedHr = true;
                            }
                            // Collection starts only when no paragraph is already open; p end tags
                            // are never handled, so text keeps being collected across following
                            // paragraphs until a div or table end resets it.
                            if (catLink == false && privateFlag == false && passedHr == false && privateFlag2 == false) {
                                hasHarf = false;
                                privateFlag = true;
                            }
                        } else if ("b".equals(tagName)) {//太字か確認する
                            // Bold text inside the open lead starts title checking; privateFlag2
                            // is cleared only by the div and table resets.
                            if (catLink == false && privateFlag == true && passedHr == false && privateFlag2 == false) {
                                privateFlag2 = true;
                            }
                            // Reopening bold accumulation here lets the text of every bold element
                            // join titleCheck, concatenated, until the title is matched.
                            if (isFirstLoop) {
                                isSpecialPage = false;
                            }
                        } else if ("span".equals(tagName) && ("coordinates".equals(idName) || "nowrap".equals(clName) || spanFlag) == true) {
                            spanFlag = true;
                            if (true == spanFlag) spanStart++;
                        } else if ("html".equals(tagName)) {
                            lang = parser.getAttributeValue(null, "lang");
                        } else if ("sup".equals(tagName)) {
                            square = true;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        String s = parser.getText();//テキスト取得
                        // Text inside sup, a counted span, a table or a blocking div is skipped;
                        // these checks come first, so such text never reaches the title or
                        // paragraph branches.
                        if (true == square) {
                            break;
                        } else if (true == spanFlag) {
                            break;
                        } else if (true == tateWeEnter) {
                            break;
                        } else if (true == infoSquare) {
                            break;

                        } else if (titleJp == true && titleParse == false && privateFlag == false && privateFlag2 == false) {
                            //title タグから記事タイトルを取り出す
                            Matcher titleMatcher = titleFinider.matcher(s);
                            if (titleMatcher.find()) {
                                targetPageTitle = titleMatcher.group(1);
                                titleParse = true;
                            }
                        } else if (catLink == false && privateFlag == true && passedHr == false) {
                            paragraphs.add(s);
                            if (privateFlag2 == true && isSpecialPage == false) {
                                //太字の文字を貯め続けて記事タイトルと比較する
                                titleCheck = titleCheck + s;
                                // Once the title is found, div and table ends no longer discard
                                // text, and the next p or h2 ends collection.
                                if (isTitleInText(targetPageTitle, titleCheck)) {
                                    isFirstLoop = false;
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG://終了タグ
                        if ("div".equals(tagName)) {
                            // While the title is not yet found, closing a div discards everything
                            // collected and reopens paragraph state so the next p starts
                            // collection again.
                            if (isFirstLoop) {
                                paragraphs.clear();
                                infoSquare = false;
                                privateFlag = false;
                                privateFlag2 = false;
                                hasHarf = true;
                            } else {
                                infoSquare = false;
                            }
                        } else if ("table".equals(tagName)) {
                            // Same reset as for div; after the title is found, a table end only
                            // stops skipping its text.
                            if (isFirstLoop) {
                                paragraphs.clear();
                                hasHarf = true;
                                tateWeEnter = false;
                                privateFlag = false;
                                privateFlag2 = false;
                            } else {
                                tateWeEnter = false;
                            }
                        } else if ("sup".equals(tagName)) {
                            square = false;
                        } else if ("span".equals(tagName)) {
                            // Any span end tag lowers the count, but it never goes below zero.
                            if (spanStart > 0) spanStart--;
                            if (spanStart == 0) spanFlag = false;
                        } else if ("b".equals(tagName)) {
                            // Only text inside a bold element is added to titleCheck; the next b
                            // start reopens this while the title is unmatched.
                            if (isSpecialPage == false) {
                                isSpecialPage = true;
                            }
                        }
                        break;
                }
                //ここでパーサを進める
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error the text collected so far is returned, not an empty list.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return paragraphs;
    }

    // Pattern Checker
    protected boolean matchesPatterns(final String inputString, final Pattern ptn1, final Pattern ptn2) {
        // A title that fails StringUtils.isNotNull never matches; otherwise it must satisfy both
        // patterns, and ptn2 is tested first.
        if (!StringUtils.isNotNull(inputString)) return false;
        return ptn2.matcher(inputString).find() && ptn1.matcher(inputString).find();
    }

    public String getLang() {
        return lang;
    }

    /**
     * 段落に対象記事のタイトルが含まれるかどうかを判定する
     *
     * @param pageTitle 記事タイトル
     * @param paragraph 段落
     * @return 段落に記事タイトルが含まれる場合 true
     */
    protected boolean isTitleInText(final String pageTitle, final String paragraph) {
        String roundedParagraph = bracketStripper.stripBrackets(paragraph);
        // Bracketed parts are removed from both strings, and the combining acute accent U+0301 is
        // removed from the title.
        String roundedTitle = bracketStripper.stripBrackets(pageTitle).replaceAll("\u0301", "");

        Pattern titlePattern = Pattern.compile(Pattern.quote(roundedTitle), Pattern.CASE_INSENSITIVE);
        // Ideographic spaces, ASCII spaces and U+0301 are removed from the paragraph only, so a
        // spaced title fails the first test; for example title "Foo Bar" against "foo bar" becomes
        // "Foo Bar" against "foobar".
        roundedParagraph = roundedParagraph.replaceAll("[\u3000 \u0301]", "");
        if (titlePattern.matcher(roundedParagraph).find()) {
            return true;
        }

        // try to match each title part
        return allPartsMatch(roundedTitle, roundedParagraph, "[=・,'’\\-\\s]+");
    }

    /**
     * splitPatternで分割した各文字列が段落に出現していればtrueを返す
     * @param title 記事タイトル
     * @param paragraph 段落
     * @param splitPatternRex 分割に用いる正規表現
     * @return 記事タイトルがすべて出現している場合 true
     */
    protected boolean allPartsMatch(final String title, final String paragraph, final String splitPatternRex) {
        Pattern splitPattern = Pattern.compile(splitPatternRex);
        // An empty title, or one that starts with a separator, yields an empty part, and an empty
        // part matches any paragraph.
        String[] titleParts = splitPattern.split(title);
        for (String titlePart : titleParts) {
            // if any of the title parts was not matched, return false
            if (!Pattern.compile(Pattern.quote(titlePart), Pattern.CASE_INSENSITIVE).matcher(paragraph).find()) {
                return false;
            }
        }
        return true;
    }
}
