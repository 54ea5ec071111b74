// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), which Maven Central does not serve.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
