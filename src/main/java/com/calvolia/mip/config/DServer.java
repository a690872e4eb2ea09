/*
 * Lifecycle contract for a server: start, pre-shutdown work, module state refresh.
 */
package com.calvolia.mip.config;

public interface DServer {
    void startServer();
    void endServer();    // 一般用于关闭服务器之前的结束操作
    void updateModuleState();    // 更新所有模块状态
}
