package com.iflytek.clientadapter.constant;

/**
 * Description:错误值类
 *
 */
public class ErrorValue
{
    //下面是error code信息
   /** SUCCESS:处理成功 */
    public static final int SUCCESS = 0;
    
    /** ERROR_NULL_OBJ:空指针异常 */
    public static final int ERROR_NULL_OBJ = -3;
    
    /** COMMON_ERROR:一般错误 */
    public static final int COMMON_ERROR = -1;
    
    /** SERVICE_NOT_CONNECT:服务未连接 */
    public static final int SERVICE_NOT_CONNECT = -2;
    
    
}
