// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush, not served by the registries here).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);
}
