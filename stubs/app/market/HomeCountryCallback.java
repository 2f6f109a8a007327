// Stand-in for the Huawei market SDK's home-country result callback (not served), under the name
// util3.AppUtils gives it.
package app.market;

public interface HomeCountryCallback {
    void onSuccess(String homeCountry);

    void onFailure(Exception error);
}
