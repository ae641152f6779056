package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

import static org.junit.Assert.assertEquals;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReportRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherResultCode;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A weather server that takes the connection and never answers: the report ends once the read
 * times out, as a location that could not be found, instead of waiting for good.
 */
@RunWith(RobolectricTestRunner.class)
public class AccuWeatherServiceTest {

    @Test(timeout = 60000)
    public void aServerThatNeverAnswersEndsTheReport() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SAgentProperties config = new SAgentProperties();
            config.put("ACCUWEATHER_HOST_NAME", "127.0.0.1:" + server.getLocalPort());
            config.put("ACCUWEATHER_PROTOCOL", "http");
            config.put("ACCUWEATHER_API_KEY", "test-key");
            WeatherReportRequest request = new WeatherReportRequest();
            request.setLocationName("Tokyo");
            AccuWeatherService service = new AccuWeatherService(
                    new ConnectivityChecker(new AppContextWrapper(RuntimeEnvironment.getApplication())), config);
            assertEquals(WeatherResultCode.UNKNOWN_LOCATION,
                    service.getWeatherReportDaily(request, Locale.US).getStatus());
        }
    }
}
