/*
 * Builds a short summary from a fetched page: summarize gets the page content through the
 * inherited fetch, passes it to a shared PageContentParser, and buildSummary joins the paragraphs,
 * removes line breaks, bracketed text and surplus spaces, then keeps whole sentences until a
 * minimum length depending on language. The length limits come from the lang value the parser kept
 * from the page it parsed last.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.wikipedia;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.draratro.csx.sagent.util.network.ConnectivityChecker;

public class SummaryBuilder extends KnowledgeTargetBase {

    /**
     * Static, so all SummaryBuilder instances share one parser and its lang field.
     */
    private static final PageContentParser parser = new PageContentParser();

    private final Logger mLogger = LoggerFactory.getLogger(SummaryBuilder.class);

    private final BracketStripper bracketStripper = new BracketStripper();

    /**
     * コンストラクタ
     *
     * @param connectivityChecker ConnectivityCheckerインスタンス
     */
    public SummaryBuilder(final ConnectivityChecker connectivityChecker) {
        super(connectivityChecker);
    }

    /**
     * Drops a space when the next character is a space, '.' or ','; for example "a  b , c."
     * becomes "a b, c.".
     */
    protected String compactSpaces(final String s) {
        char c[] = s.toCharArray();
        final StringBuilder stringBuilder = new StringBuilder(0);

        for (int i = 0; i < c.length; ++i) {
            // This case must come first, so c[i + 1] is never read past the end; a final space is
            // always kept.
            if (c[i] == ' ' && i + 1 == c.length) {
                stringBuilder.append(c[i]);
            } else if (c[i] == ' ' && c[i + 1] != ' ' && c[i + 1] != '.' && c[i + 1] != ',') {
                stringBuilder.append(c[i]);
            } else if (c[i] != ' ') {
                stringBuilder.append(c[i]);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * ページ本文の要約を生成する
     */
    private String buildSummary(final ArrayList<String> paragraphs, final KnowledgeReverseInvokerTarget.LanguageSetting settings) {

        String lang = parser.getLang();

        int minLength = getMinLength(lang);
        int maxLength = getMaxLength(lang);
        // 150 for "ja" and 225 otherwise; used as the cut point for a single long sentence or for
        // over-long results.
        int cutLength = (3 * minLength) / 2;

        if (paragraphs.isEmpty()) {
            return "";
        }

        // 改行だけ取っ払おう。
        String meanWhile = "";
        for (String s : paragraphs) {
            meanWhile += s;
        }
        meanWhile = meanWhile.replaceAll("(\r|\n)", "");

        // とりあえず文章を取り出そうか
        String summary = compactSpaces(bracketStripper.stripBrackets(meanWhile));
        // 文章が無いなら戻ろうよ
        if (summary.isEmpty()) {
            return "";
        }

        // 文末記号
        String sentenceHakken = settings.getSplitRegex();
        String sentenceSymbol = settings.getJoinString();

        // The split removes the sentence marks, and the join string appends one mark after each
        // kept sentence.
        String[] sentences = summary.split(sentenceHakken);//これは正規表現

        String result = "";

        // 文が一つしかない場合は文章と返り値の決定を一文でやる
        if (sentences.length == 1) {
            // A single sentence is returned whole when it fits within cutLength; otherwise it is
            // cut at the next space.
            if (summary.length() <= cutLength) {
                result = summary;
            } else {
                // 切り詰め幅を超えている場合
                result = truncateAtSpace(summary, cutLength);
            }
            return result;
        }

        //指定文字数まで何文切るかの判定
        for (int i = 0; i < sentences.length; i++) {
            // With minLength 100 and sentences of 60 characters plus a one-character mark, the
            // loop stops after two sentences at 122 characters; for languages other than "ja" it
            // goes on while the next sentence exists, is not empty and does not start with a
            // space.
            result += sentences[i] + sentenceSymbol;
            if (minLength <= result.length()) {
                // 日本語の場合は決め打ちにしよう
                if ("。".equals(sentenceSymbol)) {
                    break;
                } else {
                    // 次の文が無い、空、もしくはスペース始まりなら区切る
                    int isDirect = i + 1;
                    if (isDirect == sentences.length || sentences[isDirect].isEmpty()) {
                        break;
                    } else {
                        if (sentences[isDirect].charAt(0) == ' ') {
                            break;
                        }
                    }

                }
            }
        }
        // 最大幅を超えた場合は半角スペースの位置で切り詰める
        if (maxLength < result.length()) {
            result = truncateAtSpace(summary, cutLength);
        }
        return result;
    }

    private int getMinLength(final String lang) {
        return "ja".equals(lang) ? 100 : 150;
    }

    private int getMaxLength(final String lang) {
        return "ja".equals(lang) ? 266 : 400;
    }

    /**
     * Returns the text before the first space at or after index count, or exactly count characters
     * if there is none; count must not exceed the input length, or substring throws.
     */
    private String truncateAtSpace(String input, int count) {
        char array[] = input.toCharArray();
        String returnA = "";
        // 指定文字数から末尾まで1文字ずつスペースをチェック
        for (int i = count; i < input.length(); i++) {
            if (array[i] == ' ') {
                returnA = input.substring(0, i);
                break;
            }
        }
        // スペースが見つからない場合は指定文字数で切る
        return "".equals(returnA) ? input.substring(0, count) : returnA;
    }

    /**
     * 指定されたURIのコンテンツを取得し、要約を返す
     *
     * @param uri       要約を取りたいコンテンツのURI
     * @param ps 記事のパース設定
     * @return 要約
     */
    public String summarize(final String uri, final KnowledgeReverseInvokerTarget.LanguageSetting ps) {
        ArrayList<String> paragraphs = new ArrayList<>();
        RequestParams requestModel = new RequestParams(uri, "", "");
        String pageContent = fetch(requestModel);
        // The empty list made above is replaced by the parser's result.
        paragraphs = parser.parseParagraphs(pageContent, ps);
        return buildSummary(paragraphs, ps);
    }
}
