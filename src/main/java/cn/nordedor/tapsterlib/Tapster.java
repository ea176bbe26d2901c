/*
 * Keeps one shared client instance that sends the stored access token and device name to a server
 * and caches the key/value conditions the server returns. init stores the token and server path in
 * preferences, builds a Retrofit client for that server and at once starts an asynchronous
 * condition query. getCondition reads from the condition store, so values fetched by that query
 * appear only after its callback has run. logEvent posts a named goal through the same client. A
 * device name sent back by the server is saved to preferences and goes out with later requests.
 */
package cn.nordedor.tapsterlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.nordedor.tapsterlib.api.model.ApiModel;
import cn.nordedor.tapsterlib.api.model.ConditionApiDataModel;
import cn.nordedor.tapsterlib.api.model.ConditionRequestModel;
import cn.nordedor.tapsterlib.api.model.ConditionResultModel;
import cn.nordedor.tapsterlib.api.model.GoalApiModel;
import cn.nordedor.tapsterlib.api.model.GoalRequestModel;
import cn.nordedor.tapsterlib.api.service.ConditionService;
import cn.nordedor.tapsterlib.api.service.GoalService;
import cn.nordedor.tapsterlib.util.ConditionDao;
import cn.nordedor.tapsterlib.util.SharePreferenceUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Tapster  {
    private static final String TAG = "TapsterLib";
    /**
     * Set only by init, and only when a server path is given; each such init call replaces it.
     */
    private static Tapster single = null;
    /**
     * Raised by queryAllCondition before the call is queued and lowered in both the response and
     * the failure callback, so it reads true only while a query is in flight.
     */
    public static volatile boolean IS_REQUESTING_CONDITION = false; // 是否正在联网查询策略

    protected Context context;

    public Retrofit retrofit;

    private SharePreferenceUtil sharePreferenceUtil = null;

    private Tapster() {

    }

    private Tapster(Context context, String accessToken, String server) {
        init(context, accessToken, server);
    }

    /**
     * Creates the instance only while none exists; later calls return it unchanged and ignore
     * their arguments. With a null server no instance is made, so this returns null.
     */
    public static Tapster getInstance(Context context, String accessToken, String server) {
        if (single == null) {
            init(context, accessToken, server);
        }
        return single;
    }

    /**
     * Returns the host app's versionName, or an empty string when the package lookup fails; the
     * header interceptor calls this on every request.
     */
    public String getVersion() {
        String version = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Reads straight from preferences, so it works before any instance exists.
     */
    public static String getDeviceName(Context con) {
        SharePreferenceUtil sp = new SharePreferenceUtil(con);
        return  sp.getDeviceName();
    }

    public static void setDeviceName(Context con, String deviceName) {
        SharePreferenceUtil sp = new SharePreferenceUtil(con);
        sp.setDeviceName(deviceName);
    }

    /**
     * Each call with a non-null server builds a new instance, replaces the shared one and
     * overwrites the stored token and server path. The steps run in this order because
     * queryAllCondition needs the context and retrofit fields set first.
     */
    public static void init(Context con, String accessToken,String server) {
        String appServer = server;
        // A null server is only logged: no token is stored and no query runs.
        if (server == null) {
            String msg = "Server path not found! ";
            Log.d(TAG, msg);
        } else {
            Tapster tapster = new Tapster();
            tapster.sharePreferenceUtil = new SharePreferenceUtil(con);
            tapster.context = con;
            tapster.sharePreferenceUtil.setAccessToken(accessToken);
            tapster.sharePreferenceUtil.setServerPath(appServer);
            tapster.initRetrofit(appServer);
            single = tapster;
            single.queryAllCondition();
        }
    }

    /**
     * Looks the name up in the condition store that queryAllCondition fills; a missing key,
     * including any call before that query has saved something, yields defaultValue.
     */
    public String getCondition(String name, String defaultValue)
    {
        ConditionDao conditionDao = new ConditionDao(context);
        String ret =  conditionDao.get(name);

        if (ret == null) {
            ret = defaultValue;
        }
        return ret;
    }

    protected void queryAllCondition()
    {
        IS_REQUESTING_CONDITION = true;
        // The request carries the access token and device name currently held in preferences.
        ConditionRequestModel requestModel = new ConditionRequestModel(context);
        final ConditionService service = retrofit.create(ConditionService.class);
        final Call<ApiModel<ConditionApiDataModel>> callService = service.queryCondition(requestModel.toMap());
        callService.enqueue(new Callback<ApiModel<ConditionApiDataModel>>() {
            @Override
            public void onResponse(Call<ApiModel<ConditionApiDataModel>> call, Response<ApiModel<ConditionApiDataModel>> response) {
                IS_REQUESTING_CONDITION = false;
                // A null body means a non-2xx or empty reply; the error body is logged below
                // instead.
                if (response.body() != null){
                    try {
                        ApiModel<ConditionApiDataModel> resp = response.body();

                        if (resp != null && resp.result) {       // 查询分组

                            // A null data object throws here, and the catch below reports it as a
                            // format error.
                            if (resp.data.device_name != null && !resp.data.device_name.isEmpty()) {
                                SharePreferenceUtil spu = new SharePreferenceUtil(context);
                                spu.setDeviceName(resp.data.device_name);
                            }

                            List<ConditionResultModel> conditions = resp.data.list;
                            // The store is cleared only when the server sends at least one
                            // condition, so an empty or missing list keeps the previously stored
                            // values.
                            if (conditions != null && conditions.size() > 0) {
                                ConditionDao conditionDao = new ConditionDao(context);
                                conditionDao.clear();
                                Log.d(TAG, "QueryAllCondition onResponse OK! " + conditions.size() + " conditions found!");

                                // 开始存储
                                for (ConditionResultModel conditionApiModel : conditions) {
                                    // Each put result is only logged; a failed put does not stop
                                    // the loop.
                                    boolean result = conditionDao.put(conditionApiModel.key, conditionApiModel.value);
                                    Log.d(TAG, "Condition: [" + conditionApiModel.key + " : " + conditionApiModel.value + "] save result:" + result);
                                }
                            } else {
                                Log.d(TAG, "QueryAllCondition onResponse OK! none condition found! ");

                            }
                        } else {
                            Log.d(TAG, "QueryAllCondition onResponse failed! Response result false ! ");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "QueryAllCondition onResponse failed! Response format error ! ");
                    }
                } else {
                    try {
                        // The empty catch swallows a missing error body and any failure to read
                        // it.
                        Log.d(TAG,"queryAllCondition onResponse failed! Msg : "+ response.errorBody().string());
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiModel<ConditionApiDataModel>> call, Throwable t) {
                // 网络错误
                IS_REQUESTING_CONDITION = false;
                Log.d(TAG,"queryAllCondition onResponse failed! Msg : "+ t.getMessage());
            }
        });
    }

    /**
     * Queues the goal and only logs the outcome; nothing is reported back to the caller.
     */
    public void logEvent(String name)
    {
        GoalRequestModel goalRequestModel = new GoalRequestModel(context);
        goalRequestModel.name = name;
        final GoalService service = retrofit.create(GoalService.class);
        final Call<GoalApiModel> callService = service.submitGoal(goalRequestModel.toMap());
        callService.enqueue(new Callback<GoalApiModel>() {
            @Override
            public void onResponse(Call<GoalApiModel> call, Response<GoalApiModel> response) {
                // Success needs both a body and result true; any other reply goes to the
                // error-body log, whose failures are swallowed.
                if ( response.body() != null && response.body().result){
                    Log.i(TAG,"logEvent onResponse succeed! ");
                } else {
                    try {
                        Log.i(TAG,"logEvent onResponse failed! Msg : "+ response.errorBody().string());
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<GoalApiModel> call, Throwable t) {
                // 网络错误
                Log.d(TAG,"logEvent onResponse failed! ");
            }
        });
    }

    /**
     * Rebuilds the client from the server path that init saved in preferences.
     */
    protected void initRetrofit() {
        String appServer = sharePreferenceUtil.getServerPath();
        initRetrofit(appServer);

    }


    protected void initRetrofit(String serverPath) {
        // Every request passes through this interceptor, which adds the versioned accept header.
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // Built on every request, for example versionName "1.2" gives
                // "application/vnd.nordedor.v1.2+json".
                String val = "application/vnd.nordedor.v" + getVersion() +"+json";
                Log.i(TAG,"Tapster http custom header: accept" + val);

                Request request = chain.request().newBuilder()
                        .addHeader("accept",val)
                        .build();

                return chain.proceed(request);
            }
        }).build();

        Log.i(TAG,"Tapster server:" + serverPath);
        // Gson maps response JSON into the model classes; because the service paths start with a
        // slash, they resolve against the host of serverPath.
        retrofit = new Retrofit.Builder()
                .baseUrl(serverPath)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

}

/**
 * 以下为更新过程
 * http.post("/topdeals/ab/get-condition").complete()   获取更新数据
 * 注意：在这个过程中，应当进行变量数据的更新操作（条件数据）！
 *
 */
