/*
 * Maps parser type codes 0 to 8 to their names and back.
 */
package com.calvolia.mip.plugin.mdp;

/**
 * <p>Title: ParserType</p>
 * <p>Description: 解析器类型</p>
 */
public class ParserType {
    public static final int PARSER_WEB=0;
    public static final int PARSER_DHMI=1;
    public static final int PARSER_DB=2;
    public static final int PARSER_FTP=3;
    public static final int PARSER_FILE=4;
    public static final int PARSER_MAIL=5;
    public static final int PARSER_SOCKET=6;
    public static final int PARSER_LDAP=7;
    public static final int PARSER_DOMINO=8;

    /**
     * The order must match the PARSER_ constants, since a constant's value is used as the index
     * into this array.
     */
    private static String[] PARSER_STRING = { "WEB","DHMI","DB","FTP","FILE","MAIL","SOCKET","LDAP","DOMINO" };


    public ParserType(){
    }
    /**
     * 得到类型
     * @param iType int
     * @return String
     */
    public static String getParserName(int iType){
        // Codes of 9 or more fall back to WEB.
        if( iType < PARSER_STRING.length ) return PARSER_STRING[iType];
        else return "WEB";
    }

    /**
     * 得到类型位置
     * @param strType String
     * @return int
     */
    public static int getParserType(String strType){
        int i=0;
        for( String item : PARSER_STRING ){
            if( item.equalsIgnoreCase(strType) ) break;
            i++;
        }
        // Matching is case-insensitive, so db gives 2. A null or unknown name runs off the end and
        // falls back to 0, PARSER_WEB.
        return i<PARSER_STRING.length ? i : 0;
    }

}
