/*
 * Bundles a list of push notifications, a locale and a list of strings into one final value with
 * Lombok-generated accessors.
 */
package app.push.model;

import java.util.ArrayList;
import java.util.Locale;

import lombok.Data;

@Data
public class PushBoxListDatas {
    private final ArrayList<PushNoti> pushNotiData;
    private final Locale locale;
    private final ArrayList<String> successMileagePushNoList;
}
