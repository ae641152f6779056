/*
 * Builds a weather report panel from a weather presentation: a location header and one row per
 * forecast day that falls inside the presentation's date range. The constructor inflates the outer
 * layout, picks the range and hands it to addForecastList, which fills the location labels through
 * bindLocation and adds a row through addDayItem for each matching forecast. Rows and the finished
 * list are attached with moveViewInto. addForecastList sets the fields itemList, placeText and
 * cityText, and bindLocation and addDayItem write into them, so those fields must be set before
 * either runs. The context must be a ClientActivity, because the voice model that supplies the
 * date locale comes from it.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherDateState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentation;

import java.util.Calendar;
import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.DateTimeFormats;
import jp.co.draratro.agent.kizi.misc.WeatherIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeatherReportView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(WeatherReportView.class);

    private LinearLayout itemList;

    private LinearLayout weatherListLayout;

    private TextView dateText;

    private TextView cityText;
    private TextView placeText;

    private TextView maxTemperatureText;
    private TextView minTemperatureText;

    private ImageView iconImage;

    /**
     * Supplies the locale for row dates; it is taken once in the constructor, and addDayItem
     * relies on it being set.
     */
    private VoiceModel mVoiceModel;

    public WeatherReportView(final Context context, final WeatherPresentation weatherPresentation) {
        super(context);

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(weatherPresentation);

        LayoutInflater.from(context).inflate(AppResource.Layout.sagent_timeline_weather_report, this);
        this.weatherListLayout = (LinearLayout) this.findViewById(AppResource.Id.weather_list);

        // The cast throws if the context is not a ClientActivity, so this view can only be built
        // inside one.
        this.mVoiceModel = (VoiceModel) ClientActivity.class.cast(context).getModel(ModelType.VOICE);

        WeatherDateState weatherDateState = weatherPresentation.getDateState();
        Calendar dataStart = Calendar.getInstance();
        Calendar dataEnd = Calendar.getInstance();
        dataStart.setTimeInMillis(weatherPresentation.getDateStart());
        dataEnd.setTimeInMillis(weatherPresentation.getDateEnd());

        mLogger.debug("weatherDateState={} getDateStart()={} getDateEnd()={}", weatherDateState, dataStart.toString(), dataEnd.toString());

        // This local shadows the itemList field, so inside the constructor the name refers to the
        // forecast items and not to the row container.
        List<WeatherForecastItem> itemList;
        WeatherLocationItem locationItem;

        // Only the day of month is compared: a start on 3 May and an end on 4 May pass the whole
        // range, but a start on 3 May and an end on 3 June fall to the else branch and show only
        // the start day.
        if (dataStart.get(Calendar.DAY_OF_MONTH) != dataEnd.get(Calendar.DAY_OF_MONTH)) {

            itemList = weatherPresentation.getWeatherReport().getForecastItemList();
            locationItem = weatherPresentation.getWeatherReport().getLocationItem();

            WeatherReportView.this.addForecastList(
                    context,
                    itemList,
                    locationItem,
                    dataStart,
                    dataEnd);

        } else {
            itemList = weatherPresentation.getWeatherReport().getForecastItemList();
            locationItem = weatherPresentation.getWeatherReport().getLocationItem();

            WeatherReportView.this.addForecastList(
                    context,
                    itemList,
                    locationItem,
                    dataStart,
                    dataStart);
        }
    }

    private void addDayItem(final Context context, final WeatherForecastItem weatherForecastItem, final Calendar time) {

        // Each row is inflated into its own fresh container, so the date, temperature and icon
        // lookups below find only this row's views.
        LinearLayout dayItemLayout = WeatherReportView.this.inflateLayout(AppResource.Layout.sagent_timeline_weather_2days_item);

        dateText = (TextView)dayItemLayout.findViewById(AppResource.Id.weather_date);
        maxTemperatureText = (TextView)dayItemLayout.findViewById(AppResource.Id.weather_max_temperature);
        minTemperatureText = (TextView)dayItemLayout.findViewById(AppResource.Id.weather_min_temperature);
        iconImage = (ImageView)dayItemLayout.findViewById(AppResource.Id.weather_icon);

        // The date is formatted at once from the shared Calendar, because addForecastList resets
        // that Calendar for the next forecast.
        dateText.setText(DateTimeFormats.getLongDate(mVoiceModel.getCurrentLocale(), time));
        maxTemperatureText.setText("" + weatherForecastItem.getMaxTemperature());
        minTemperatureText.setText("" + weatherForecastItem.getMinTemperature());
        iconImage.setImageResource(WeatherIcon.getIconResIdFor(weatherForecastItem.getWeatherConditionType()));

        // Rows go into the itemList field, so this works only after addForecastList has assigned
        // it.
        WeatherReportView.this.moveViewInto(itemList, dayItemLayout);
    }

    private void addForecastList(
            final Context context,
            final List<WeatherForecastItem> forecastItemList,
            final WeatherLocationItem locationItem,
            final Calendar start,
            final Calendar end) {

        LinearLayout forecastListLayout = WeatherReportView.this.inflateLayout(AppResource.Layout.sagent_timeline_weather_2days_list);
        cityText = (TextView)forecastListLayout.findViewById(AppResource.Id.weather_city_location);
        placeText = (TextView)forecastListLayout.findViewById(AppResource.Id.weather_place_location);
        itemList = (LinearLayout)forecastListLayout.findViewById(AppResource.Id.weather_item_list);

        //LocationItem
        this.bindLocation(locationItem);

        // One Calendar is reused for every forecast; that is enough because addDayItem reads it
        // before the next setTimeInMillis.
        Calendar nT = Calendar.getInstance();
        for (WeatherForecastItem forecastItem : forecastItemList) {
            nT.setTimeInMillis(forecastItem.getDate());

            // The filter compares calendar days by year and day of year, so a range that crosses a
            // month or year boundary still matches the days inside it.
            if (dayKey(nT) >= dayKey(start) && dayKey(nT) <= dayKey(end)) {
                WeatherReportView.this.addDayItem(context, forecastItem, nT);
            }
        }

        // A list with no matching days is never attached; the whole weather view is hidden
        // instead.
        if(itemList.getChildCount() > 0) {
            WeatherReportView.this.moveViewInto(this.weatherListLayout, forecastListLayout);
        }else{
            findViewById(AppResource.Id.weather_view).setVisibility(GONE);
        }
    }

    /**
     * addView throws if the child already has a parent, so the view is detached first. A container
     * that was never attached has a null parent and is added directly.
     */
    private void moveViewInto(final LinearLayout destination, View view) {
        ViewGroup parent = (ViewGroup) view.getParent();

        if (parent != null) {
            parent.removeView(view);
        }

        destination.addView(view);
    }

    /**
     * Day of year never passes 366, so multiplying the year by 1000 keeps keys ordered across
     * years: 31 Dec 2023 gives 2023365, which is below 1 Jan 2024 at 2024001.
     */
    private static int dayKey(final Calendar c) {
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    private LinearLayout createItemContainer() {
        // Full width and wrapped height let each inflated row or list fill the width of its
        // parent.
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return linearLayout;
    }

    /**
     * Walks the names from most to least specific (POI, place, city, county, state, country). The
     * first non-empty name goes to placeName and the second to cityName, and the search stops once
     * cityName is set. For example, an empty POI, place "A" and city "B" give place "A" and city
     * "B", and the remaining names are not read.
     */
    private void bindLocation(final WeatherLocationItem locationItem) {

        String placeName = null;
        String cityName = null;

        if (locationItem.getPoiName() != null && !locationItem.getPoiName().isEmpty()) {
            placeName = locationItem.getPoiName();
        }

        if (locationItem.getPlaceName() != null && !locationItem.getPlaceName().isEmpty()) {
            if (placeName == null) {
                placeName =  locationItem.getPlaceName();
            } else {
                cityName = locationItem.getPlaceName();
            }
        }

        if (cityName == null) {
            if (locationItem.getCityName() != null && !locationItem.getCityName().isEmpty()) {
                if (placeName == null) {
                    placeName =  locationItem.getCityName();
                } else {
                    cityName = locationItem.getCityName();
                }
            }

            if (cityName == null) {
                if (locationItem.getCountyName() != null && !locationItem.getCountyName().isEmpty()) {
                    if (placeName == null) {
                        placeName =  locationItem.getCountyName();
                    } else {
                        cityName = locationItem.getCountyName();
                    }
                }

                if (cityName == null) {
                    if (locationItem.getStateName() != null && !locationItem.getStateName().isEmpty()) {
                        if (placeName == null) {
                            placeName =  locationItem.getStateName();
                        } else {
                            cityName = locationItem.getStateName();
                        }
                    }
                    if (cityName == null) {
                        if (locationItem.getCountryName() != null && !locationItem.getCountryName().isEmpty()) {
                            if (placeName == null) {
                                placeName =  locationItem.getCountryName();
                            } else {
                                cityName = locationItem.getCountryName();
                            }
                        }
                    }
                }
            }
        }

        // A name that stayed null leaves its label empty; with only a country set, just placeText
        // is filled.
        placeText.setText(placeName);
        cityText.setText(cityName);
    }

    private LinearLayout inflateLayout(final int id) {
        // With a non-null root, inflate attaches the layout to that root and returns the root. The
        // result is therefore the container from createItemContainer, which holds the inflated
        // content.
        return (LinearLayout) LinearLayout.inflate(this.getContext(), id, this.createItemContainer());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logs attach and detach only; neither callback changes the view's state.
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }
}
