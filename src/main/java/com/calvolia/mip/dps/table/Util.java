/*
 * Static helpers for a table display: they parse UTF-8 XML into a kXML element tree, split strings
 * on delimiters, test points against rectangles, format the current date and time, replace
 * substrings, and pack integers into big-endian bytes. Most of the code wraps text to a pixel
 * width: divideString breaks a whole string into lines whose summed character widths, measured
 * through Res with a plain font at the given size, fit the width. getLines returns only the first
 * n such lines, and getFirstLine and shortName build on it to clip one line. Both wrappers walk
 * the text two characters at a time, and the isEnter flag chooses whether '\n' ends a line or
 * becomes a space.
 */
package com.calvolia.mip.dps.table;

import java.awt.Font;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import org.kxml.kdom.Document;
import org.kxml.kdom.Element;
import org.kxml.parser.XmlParser;

/**
 * 所有公有方法均为静态
 */
public class Util
{
    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private Util()
    {
    }

    /**
     * 解析XML文件
     * @param is 文件输入流
     * @return 根节点
     */
    public static Element XML_Parser(InputStream is)
    {
        Document doc = new Document();
        InputStreamReader reader = null;
        try
        {
            // The reader always decodes the stream as UTF-8, whatever encoding the caller's bytes
            // use.
            reader = new InputStreamReader(is, "utf-8");
            XmlParser parser = new XmlParser(reader);
            doc.parse(parser);
        }
        catch (Exception ex)
        {
            // Any read or parse failure ends in a null return after the stack trace prints, so
            // callers must check for null before using the root element.
            ex.printStackTrace();
            return null;
        }
        return doc.getRootElement();
    }

    /**
     * 切分字符串
     * @param pSource 原始字符串
     * @param pToken 分隔符
     * @return 切分出来的字符数组
     */
    public static String[] Token(String pSource, String pToken)
    {
        // Each character of pToken is a separate delimiter, and runs of delimiters give no empty
        // tokens, so Token("a,,b;c", ",;") returns {"a","b","c"}.
        StringTokenizer _st = new StringTokenizer(pSource, pToken);
        // The array is sized from countTokens first, so the loop calls nextToken exactly that many
        // times.
        String[] _ret = new String[_st.countTokens()];
        for (int i = 0; i < _ret.length; i++)
        {
            _ret[i] = _st.nextToken();
        }
        return _ret;
    }

    /**
     * 判断某点是否在矩形内
     * @param pX
     * @param pY
     * @param pLeft
     * @param pTop
     * @param pWidth
     * @param pHeight
     * @return true在内，false不在内
     */
    public static boolean isInRect(int pX, int pY, int pLeft, int pTop, int pWidth, int pHeight)
    {
        // Both edges count as inside: a rectangle with left 10 and width 20 accepts x from 10
        // through 30, and the same holds vertically.
        if (pX < pLeft)
            return false;
        if (pX > pLeft + pWidth)
            return false;
        if (pY < pTop)
            return false;
        if (pY > pTop + pHeight)
            return false;
        return true;
    }

    /**
     * 切割出指定宽度的字符串数组
     * @param pSource 原始字符串
     * @param pLength 字符串数组的宽度
     * @param fontSize 当前字体大小
     */
    public static String[] divideString(String pSource, int pLength, int fontSize, boolean isEnter)
    {
        // The Vector overload does the wrapping, and this method only copies its lines into an
        // array in order.
        Vector vecTemp = new Vector();
        divideString(vecTemp, pSource, pLength, fontSize, isEnter);
        String[] strTemp = new String[vecTemp.size()];
        for (int i = 0; i < strTemp.length; i++)
            strTemp[i] = (String) vecTemp.elementAt(i);
        return strTemp;
    }

    /**
     * 切割出指定宽度的字符串数组
     * @param pSource 原始字符串
     * @param pLength 字符串数组的宽度
     * @param fontSize 当前字体大小(非回车)
     */
    public static String[] divideString(String pSource, int pLength, int fontSize)
    {
        // Passing false makes newlines and carriage returns into spaces, so lines break on width
        // alone.
        return divideString(pSource, pLength, fontSize, false);
    }

    public static String getCurrentTime()
    {
        String ret = "";
        Calendar calendar = Calendar.getInstance();
        // Fields are not zero-padded and Calendar.MONTH is zero-based, hence the +1; a time of
        // 9:05:03 renders as 9:5:3.
        ret = calendar.get(Calendar.YEAR) + "-";
        ret += (calendar.get(Calendar.MONTH) + 1) + "-";
        // The date and time are joined by "%20", the URL-encoded form of a space, not by a literal
        // space.
        ret += calendar.get(Calendar.DATE) + "%20";
        ret += calendar.get(Calendar.HOUR_OF_DAY) + ":";
        ret += calendar.get(Calendar.MINUTE) + ":";
        ret += calendar.get(Calendar.SECOND);
        return ret;
    }

    public static String getCurrentDay()
    {
        Calendar calendar = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        sb.append(calendar.get(Calendar.YEAR));
        sb.append("-");
        // Month and day are padded to two digits, so month 3 and day 7 give "-03-07".
        if (calendar.get(Calendar.MONTH) + 1 < 10)
            sb.append("0");
        sb.append(calendar.get(Calendar.MONTH) + 1);
        sb.append("-");
        if (calendar.get(Calendar.DATE) < 10)
            sb.append("0");
        sb.append(calendar.get(Calendar.DATE));
        return sb.toString();
    }

    /**
     * <p/>
     * Replace the given string with another.
     * </p>
     *
     * @param source    String.
     * @param oldString String.
     * @param newString String.
     * @return the source with every occurrence of oldString replaced by newString.
     */
    public static String Replace(String source, String oldString, String newString)
    {
        StringBuffer output = new StringBuffer();
        int lengthOfSource = source.length();
        int lengthOfOld = oldString.length();

        int posStart = 0;
        int pos;

        // Each search starts just past the previous match, so text that was already replaced is
        // never scanned again.
        while ((pos = source.indexOf(oldString, posStart)) >= 0)
        {
            // The text between the previous match and this one is copied unchanged before the
            // replacement goes in.
            output.append(source.substring(posStart, pos));

            output.append(newString);
            posStart = pos + lengthOfOld;
        }

        // The tail after the last match is copied; this is skipped when a match ended exactly at
        // the end of source.
        if (posStart < lengthOfSource)
        {
            output.append(source.substring(posStart));
        }

        return output.toString();
    }

    /**
     * 缩短字符串：最后一个点之前的部分截取到宽度180以内，
     * 若被截断则追加"..."和该部分的最后一个字符，最后拼上点及其后的扩展名
     * @param pName 原字符串
     * @param pFontSize 显示字体大小
     * @return 返回的字符串
     */
    public static String shortName(String pName, int pFontSize)
    {
        //得到.前面和.后面的字符串
        int _pOfPointer = pName.lastIndexOf('.');
        // A name without a dot is shortened whole and gets no extension.
        String _first = _pOfPointer < 0 ? pName : pName.substring(0, _pOfPointer);
        String _append = _pOfPointer < 0 ? "" : pName.substring(_pOfPointer + 1, pName.length());
        StringBuffer _sb = new StringBuffer();
        // The base name is clipped to the first line that fits a width of 180 at the given font
        // size.
        String _first2 = getFirstLine(_first, 180, pFontSize);
        _sb.append(_first2);
        // The clipped line equals the base only when nothing was cut, so the ellipsis is added
        // only for names that did not fit.
        if (!_first.equals(_first2))
        {
            _sb.append("...");
            // The base's last character follows the ellipsis, so a base ending in '7' that was cut
            // shows as "prefix...7".
            String _last = _first.substring(_first.length() - 1, _first.length());
            _sb.append(_last);
        }
        // The dot goes back only when the name had one, so a name without a dot gets no trailing
        // dot.
        if (_pOfPointer >= 0)
            _sb.append(".");
        _sb.append(_append);
        return _sb.toString();
    }

    public static void divideString(Vector pVector, String pSource, int pLength, int fontSize, boolean isEnter)
    {
        System.currentTimeMillis();
        String sBeforeDevide = pSource;
        String sAfterDevide = null;
        int iDevideLength = pLength;
        int iCurrentFontSize = fontSize;
        // One plain font at fontSize is built up front and passed to Res.charWidth for every
        // character measured below.
        Font nowCharFont = new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, fontSize);
        StringBuffer sbNowString = new StringBuffer();
        // iNowLength holds the width of the line being built, and iNumOfChar indexes the next
        // unconsumed character.
        int iNowLength = 0;
        int iNumOfChar = 0;
        int iSize = sBeforeDevide.length();
        // isEnd is set once the final character is consumed or the index has run past the end, and
        // it stops the outer loop.
        boolean isEnd = false;

        // With isEnter, '\n' ends the current line and is dropped, while '\r' is drawn as a space.
        if (isEnter)
        {
            // Each pass of this loop builds one line, which is added even when empty, so
            // consecutive '\n' characters keep their blank lines.
            while (iNumOfChar < iSize)
            {
                sbNowString = null;
                sbNowString = new StringBuffer();
                iNowLength = 0;
                while (iNowLength < iDevideLength)
                {
                    // Fewer than two characters remain, so the last one is handled alone.
                    if ((iNumOfChar + 1) >= iSize)
                    {
                        if (iNumOfChar < iSize)
                        {
                            char c = sBeforeDevide.charAt(iNumOfChar);
                            if (c == '\r') c = ' ';
                            // A trailing '\n' is consumed without setting isEnd; the outer test
                            // then finds no characters left and the loop ends anyway.
                            if (c == '\n')
                            {
                                iNumOfChar++;
                            }
                            else
                            {
                                int iSizeOfC = Res.charWidth(nowCharFont, c);
                                iNowLength += iSizeOfC;
                                // The last character is kept only if it fits; otherwise isEnd
                                // stays false and the next pass starts a new line with it.
                                if (iNowLength <= iDevideLength)
                                {
                                    sbNowString.append(c);
                                    iNumOfChar++;
                                    isEnd = true;
                                }
                            }
                        }
                        else
                        {
                            isEnd = true;
                        }
                        break;
                    }
                    else
                    {
                        char c = sBeforeDevide.charAt(iNumOfChar);
                        if (c == '\r') c = ' ';
                        if (c == '\n')
                        {
                            iNumOfChar++;
                            break;
                        }
                        // The pair c and d is measured together so two characters can be taken per
                        // step.
                        char d = sBeforeDevide.charAt(iNumOfChar + 1);
                        if (d == '\r') d = ' ';
                        int iSizeOfC = Res.charWidth(nowCharFont, c);
                        int iSizeOfD = Res.charWidth(nowCharFont, d);
                        int iSizeOfCD = iSizeOfC + iSizeOfD;
                        iNowLength += iSizeOfCD;
                        // When the pair overflows, d's width is taken back; if c alone still
                        // overflows, c is also left for the next line. With width 24, current 16
                        // and c and d at 6 each: 28 is too wide, 22 fits, so c is kept and the
                        // line ends.
                        if (iNowLength > iDevideLength)
                        {
                            iNowLength -= iSizeOfD;
                            if (iNowLength > iDevideLength)
                            {
                                iNowLength -= iSizeOfC;
                            }
                            else
                            {
                                sbNowString.append(c);
                                iNumOfChar++;
                            }
                            break;
                        }
                        else
                        {
                            sbNowString.append(c);
                            iNumOfChar++;
                            // A '\n' in second position is consumed and ends the line without
                            // being appended.
                            if (d == '\n')
                            {
                                iNumOfChar++;
                                break;
                            }
                            sbNowString.append(d);
                            iNumOfChar++;
                        }
                    }
                }
                sAfterDevide = sbNowString.toString();
                pVector.addElement(sAfterDevide);
                // The outer loop ends after the final character is placed, not merely when the
                // index passes the end.
                if (isEnd)
                {
                    break;
                }
            }
        }
        else
        {
            // Without isEnter, '\n' and '\r' both become spaces, so a line ends only when the next
            // character would overflow.
            while (iNumOfChar < iSize)
            {
                sbNowString = null;
                sbNowString = new StringBuffer();
                iNowLength = 0;
                while (iNowLength < iDevideLength)
                {
                    if ((iNumOfChar + 1) >= iSize)
                    {
                        if (iNumOfChar < iSize)
                        {
                            char c = sBeforeDevide.charAt(iNumOfChar);
                            if (c == '\n') c = ' ';
                            if (c == '\r') c = ' ';
                            int iSizeOfC = Res.charWidth(nowCharFont, c);
                            iNowLength += iSizeOfC;
                            if (iNowLength <= iDevideLength)
                            {
                                sbNowString.append(c);
                                iNumOfChar++;
                                isEnd = true;
                            }
                        }
                        else
                        {
                            isEnd = true;
                        }
                        break;
                    }
                    else
                    {
                        char c = sBeforeDevide.charAt(iNumOfChar);
                        if (c == '\n') c = ' ';
                        if (c == '\r') c = ' ';
                        char d = sBeforeDevide.charAt(iNumOfChar + 1);
                        if (d == '\n') d = ' ';
                        if (d == '\r') d = ' ';
                        int iSizeOfC = Res.charWidth(nowCharFont, c);
                        int iSizeOfD = Res.charWidth(nowCharFont, d);
                        int iSizeOfCD = iSizeOfC + iSizeOfD;
                        iNowLength += iSizeOfCD;
                        // Both characters fit, so both are appended and the index moves two
                        // places.
                        if (iNowLength <= iDevideLength)
                        {

                            sbNowString.append(c);
                            iNumOfChar++;
                            sbNowString.append(d);
                            iNumOfChar++;
                        }
                        else
                        {
                            iNowLength -= iSizeOfD;
                            if (iNowLength > iDevideLength)
                            {
                                iNowLength -= iSizeOfC;
                            }
                            else
                            {
                                sbNowString.append(c);
                                iNumOfChar++;
                            }
                            break;
                        }
                    }
                }
                // Unlike the isEnter branch, an empty line is never added here.
                if (sbNowString.length() != 0)
                {
                    sAfterDevide = sbNowString.toString();
                    pVector.addElement(sAfterDevide);
                }
                if (isEnd)
                {
                    break;
                }
            }
        }
    }

    public static String getFirstLine(String pSource, int pLength, int fontSize)
    {
        // Only the first of one line is asked for, with newlines folded to spaces, so the result
        // is the leading part that fits pLength.
        return getLines(pSource, pLength, fontSize, 1, false)[0];
    }

    public static String[] getLines(String pSource, int pLength,
                                    int fontSize, int n, boolean isEnter)
    {
        System.currentTimeMillis();
        String sSource = pSource;
        // The n entries start as null; lines the text never reaches stay null in the returned
        // array.
        String[] sGetString = new String[n];
        for (int i = 0; i < n; i++)
            sGetString[i] = null;
        int iSize = sSource.length();
        int iCurrentLength = 0;
        int iDevideLength = pLength;
        int iCurrentFontSize = fontSize;
        Font nowCharFont = new Font("\ufffd\ufffd\ufffd\ufffd", Font.PLAIN, fontSize);

        int iNumOfChar = 0;

        // A string narrower than pLength is returned whole as the first entry before any newline
        // handling, so its '\n' characters survive.
        int tempStringSize = Res.StringWidth(nowCharFont, sSource);
        if (tempStringSize < iDevideLength)
        {
            sGetString[0] = sSource;
            return sGetString;
        }
        if (isEnter)
        {
            for (int i = 0; i < n; i++)
            {
                iCurrentLength = 0;
                StringBuffer sbNowString = null;
                sbNowString = new StringBuffer();

                // The loop runs while the width is at most pLength.
                while (iCurrentLength <= iDevideLength)
                {
                    if ((iNumOfChar + 1) >= iSize)
                    {
                        if (iNumOfChar < iSize)
                        {
                            char c = sSource.charAt(iNumOfChar);
                            if (c == '\n')
                            {
                                iNumOfChar++;
                            }
                            else
                            {
                                int iSizeOfC = Res.charWidth(nowCharFont, c);
                                // The last character is kept only if the width stays strictly
                                // below pLength; a character that would reach pLength exactly is
                                // left out.
                                if (iCurrentLength + iSizeOfC < iDevideLength)
                                {
                                    sbNowString.append(c);
                                    iNumOfChar++;
                                }
                            }
                        }
                        break;
                    }
                    else
                    {
                        char c = sSource.charAt(iNumOfChar);
                        if (c == '\r') c = ' ';
                        if (c == '\n')
                        {
                            iNumOfChar++;
                            break;
                        }
                        char d = sSource.charAt(iNumOfChar + 1);
                        int iSizeOfC = Res.charWidth(nowCharFont, c);
                        int iSizeOfD = Res.charWidth(nowCharFont, d);
                        int iSizeOfCD = iSizeOfC + iSizeOfD;
                        iCurrentLength += iSizeOfCD;

                        if (iCurrentLength > iDevideLength)
                        {
                            iCurrentLength -= iSizeOfD;
                            if (iCurrentLength > iDevideLength)
                                iCurrentLength -= iSizeOfC;
                            else
                            {
                                sbNowString.append(c);
                                iNumOfChar++;
                            }
                            break;
                        }
                        else
                        {
                            sbNowString.append(c);
                            if (d == '\n')
                            {
                                iNumOfChar += 2;
                                break;
                            }
                            sbNowString.append(d);
                            iNumOfChar += 2;
                        }
                    }
                }
                sGetString[i] = sbNowString.toString();
                // Once all text is consumed the array is returned at once, leaving later entries
                // null.
                if (iNumOfChar >= iSize)
                    return sGetString;
            }
            return sGetString;
        }
        else
        {
            // CRLF and LFCR pairs collapse to one space before measuring, so each takes a single
            // space width; iSize is then taken again because the string got shorter.
            sSource = Replace(pSource, "\r\n", " ");
            sSource = Replace(sSource, "\n\r", " ");
            iSize = sSource.length();
            for (int i = 0; i < n; i++)
            {
                iCurrentLength = 0;
                StringBuffer sbNowString = null;
                sbNowString = new StringBuffer();

                while (iCurrentLength <= iDevideLength)
                {
                    if ((iNumOfChar + 1) >= iSize)
                    {
                        if (iNumOfChar < iSize)
                        {
                            char c = sSource.charAt(iNumOfChar);
                            int iSizeOfC = Res.charWidth(nowCharFont, c);
                            // The last character is kept only if the width stays strictly below
                            // pLength, and a lone '\n' or '\r' is stored as a space.
                            if (iCurrentLength + iSizeOfC < iDevideLength)
                            {
                                if (c == '\n') c = ' ';
                                if (c == '\r') c = ' ';
                                sbNowString.append(c);
                                iNumOfChar++;
                            }
                        }
                        break;
                    }
                    else
                    {
                        char c = sSource.charAt(iNumOfChar);
                        char d = sSource.charAt(iNumOfChar + 1);
                        int iSizeOfC = Res.charWidth(nowCharFont, c);
                        int iSizeOfD = Res.charWidth(nowCharFont, d);
                        int iSizeOfCD = iSizeOfC + iSizeOfD;
                        iCurrentLength += iSizeOfCD;

                        if (iCurrentLength > iDevideLength)
                        {
                            iCurrentLength -= iSizeOfD;
                            if (iCurrentLength > iDevideLength)
                                iCurrentLength -= iSizeOfC;
                            else
                            {
                                if (c == '\n') c = ' ';
                                if (c == '\r') c = ' ';
                                sbNowString.append(c);
                                iNumOfChar++;
                            }
                            break;
                        }
                        else
                        {
                            if (c == '\n') c = ' ';
                            if (c == '\r') c = ' ';
                            sbNowString.append(c);
                            // A lone '\n' in second position still ends the line and is consumed
                            // without being stored, while one in first position becomes a space.
                            if (d == '\n')
                            {
                                iNumOfChar += 2;
                                break;
                            }
                            if (d == '\n') d = ' ';
                            if (d == '\r') d = ' ';
                            sbNowString.append(d);
                            iNumOfChar += 2;
                        }
                    }
                }
                sGetString[i] = sbNowString.toString();
                // Stopping when the text runs out leaves the remaining entries null, as in the
                // isEnter branch.
                if (iNumOfChar >= iSize)
                    break;
            }
            return sGetString;
        }
    }

    public static byte[] unsingedInt2byte(int n)
    {
        byte[] b = new byte[2];
        // Only the low 16 bits are kept, high byte first; 300 (0x012C) becomes {0x01, 0x2C}, and
        // higher bits are dropped.
        b[0] = (byte) (n >> 8);
        b[1] = (byte) n;
        return b;
    }

    public static byte[] unsingedLong2byte(long n)
    {
        byte[] b = new byte[4];
        // Only the low 32 bits are kept, high byte first; 65536 becomes {0, 1, 0, 0}.
        b[0] = (byte) (n >> 24);
        b[1] = (byte) (n >> 16);
        b[2] = (byte) (n >> 8);
        b[3] = (byte) n;
        return b;
    }
}
