/*
 * Singleton LogAdaptor, built with the name ServiceVerifyKit, that LogFacade writes through.
 */
package app.servicelog;

import com.huawei.appgallery.log.LogAdaptor;

public final class ServiceVerifyLog extends LogAdaptor {

    public static final ServiceVerifyLog instance = new ServiceVerifyLog();

    public ServiceVerifyLog() {
        super("ServiceVerifyKit", 1);
    }
}
