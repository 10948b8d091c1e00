/*
 * Abstract base for H5 plugin business jobs, declaring three result codes for business handling.
 */
package eltelor.android.view.h5.plugin;

/**
 * @description 定义H5插件业务处理的基类
 */
public abstract class H5BusinessJob {

    // 业务处理的结果码
    protected enum eBusinessResultCode {
        BusinessResultCode_Sucess, BusinessResultCode_Faild, BusinessResultCode_BusinessCode_Not_Exist
    }

}
