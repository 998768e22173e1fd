// Stand-in for the vivo push SDK (com.vivo.push, not served by the registries here).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
