// Stand-in for HMS's task success listener under the name the code gives it (app.task.Observer).
package app.task;

public interface Observer extends com.huawei.hmf.tasks.OnSuccessListener<Object> {
}
