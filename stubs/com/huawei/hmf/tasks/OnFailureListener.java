// Stand-in for HMS's task failure listener (HMS is not served).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
