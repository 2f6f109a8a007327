// Stand-in for HMS's task success listener under another name the code gives it (app.events.Observer).
package app.events;

public interface Observer extends com.huawei.hmf.tasks.OnSuccessListener<Object> {
}
