// Stand-in for the Reservoir cache library's put callback (not served).
package com.anupcowkur.reservoir;

public interface ReservoirPutCallback {
    void onSuccess();

    void onFailure(Exception e);
}
