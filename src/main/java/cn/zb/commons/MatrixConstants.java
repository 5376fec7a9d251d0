/*
 * Holds shared constants: an integer id for each service, a 0L "not exist" value for ip, id, uid,
 * gid and mobile, two comma separators, a charset name, a retry count, a service port and a client
 * id.
 */
package cn.zb.commons;

public class MatrixConstants {

    //********************* SERVICE ID **********************
    public static final int SERVICE_ID_ACCOUNT              = 1;
    public static final int SERVICE_ID_USER                 = 2;
    public static final int SERVICE_ID_GRAPH                = 3;
    public static final int SERVICE_ID_STATUS               = 4;
    public static final int SERVICE_ID_COMMENT              = 5;
    public static final int SERVICE_ID_LIKE                 = 6;
    /**
     * The ids are distinct, but the numbering jumps from 8 to 11, so 7, 9 and 10 are not assigned
     * here.
     */
    public static final int SERVICE_ID_CONTACT              = 8;
    public static final int SERVICE_ID_VECTOR               = 11;
    public static final int SERVICE_ID_PAYMENT              = 12;
    public static final int SERVICE_ID_EMOJI                = 13;
    public static final int SERVICE_ID_WELFARE              = 14;
    public static final int SERVICE_ID_WALLET               = 15;
    public static final int SERVICE_ID_CURRENCY             = 16;
    public static final int SERVICE_ID_SUBSCRIBE_MSG        = 17;
    public static final int SERVICE_ID_GIFT                 = 18;
    public static final int SERVICE_ID_PROXY                = 19;
    public static final int SERVICE_ID_AUTH                 = 20;
    public static final int SERVICE_ID_APP                  = 21;
    public static final int SERVICE_ID_COMMON_GRAPH         = 22;
    public static final int SERVICE_ID_CATALOG              = 23;
    public static final int SERVICE_ID_COMMUNITY            = 24;
    public static final int SERVICE_ID_FORUM                = 25;
    public static final int SERVICE_ID_DAREN                = 26;
    public static final int SERVICE_ID_MERCHANT_WELFARE     = 27;
    public static final int SERVICE_ID_MERCHANT_WELFARE_GOODS     = 28;

    //********************* DEFAULT VALUE **********************

    public static final long DEFAULT_NOT_EXIST_IP = 0L;
    /**
     * All five "not exist" values are 0L, so wherever they are compared, 0 cannot also stand for a
     * real value.
     */
    public static final long DEFAULT_NOT_EXIST_ID = 0L;
    public static final long DEFAULT_NOT_EXIST_UID = 0L;
    public static final long DEFAULT_NOT_EXIST_GID = 0L;
    public static final long DEFAULT_NOT_EXIST_MOBILE = 0L;

    //********************* OTHER CONSTANTS *********************
    public static final String COMMA_SEPERATOR = ",";
    /**
     * Same value as COMMA_SEPERATOR, so HTTP parameters are split or joined on a comma too.
     */
    public static final String HTTP_PARAM_SEPERATOR = ",";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final int RETRY_TIME = 3;

    public static final int MATRIX_SERVICE_PORT = 8888;

    public static final int WEIMI_CLIENT_ID = 1;
}
