/*
 * Handles the result of an asynchronous load on MainActivity's screens, with mode choosing what to
 * do with the value. Every branch that changes navigation or layout first compares generation with
 * activity.loadToken, so a result from a load that has been superseded is dropped. Mode 3 parses
 * the settings JSON and builds a two-column page: a tab list beside a section column. While its
 * items are added, that column is published through activity.sectionContainer, and it is always
 * cleared afterwards. Mode 0 parses the JSON and chains another async step, while the remaining
 * modes return to tab 1, some after a toast.
 */
package unnamed;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

// Result callback for the settings screen; mode selects what happens with the loaded value.
public final class SettingsCallback implements Function1 {
   /**
    * Branch selector for invoke: 0 chains a page load, 1 and 2 switch tabs, 3 builds the settings
    * page, and any other value takes the default branch.
    */
   public final byte mode;
   /**
    * Snapshot of activity.loadToken taken when the load started; a mismatch later means the result
    * is stale.
    */
   public final int generation;
   public final MainActivity activity;

   /**
    * Takes generation before activity; the constructor further down takes them in the other order,
    * so callers must match the order they use.
    */
   public SettingsCallback(int generation, MainActivity activity, byte mode) {
      this.mode = mode;
      this.generation = generation;
      this.activity = activity;
   }

   /**
    * Expects value to be a JSON string. Any other type fails the cast, and malformed JSON throws
    * JSONException; both reach the caller through invoke's rethrow. A stale generation builds
    * nothing and still returns Unit.INSTANCE.
    */
   private final Object buildSettingsPage(Object value) throws Exception {
      String json = (String) value;
      MainActivity activity = this.activity;
      int loadToken = activity.loadToken;
      int generation = this.generation;
      // Skips the whole build when the user has started another load since this one began.
      if (generation == loadToken) {
         JSONObject settings = new JSONObject(json);
         // Position in this list is the category index compared with activity.settingsCategory.
         // The switch below covers 0 to 5 explicitly, so index 6, or any out-of-range value, lands
         // in the default case.
         List<String> tabs = Arrays.asList(new String[]{"หน้าต่าง", "รีจอย", "ค่าเวลา", "ตัวช่วยอัตโนมัติ", "ประหยัดทรัพยากร", "ธีม", "เครื่องมือ"});
         LinearLayout tabColumn = activity.createColumn();
         int index = 0;
         for (String tab : tabs) {
            boolean selected = index == activity.settingsCategory;
            TextView tabView = activity.createTextView(tab, 14, selected ? Themes.accent() : Themes.textMuted(), selected);
            // 16 is Gravity.CENTER_VERTICAL, which centres the label inside the fixed-height tab.
            tabView.setGravity(16);
            tabView.setPadding(activity.dp(12), 0, activity.dp(12), 0);
            if (selected) {
               // Only the selected tab gets the selected-colour rounded background.
               // Color.parseColor throws IllegalArgumentException if selectedColor is not a valid
               // colour string.
               tabView.setBackground(activity.createRoundRect(Color.parseColor(DefaultHolder.defaultProvider.selectedColor), 10, Color.parseColor(DefaultHolder.defaultProvider.selectedColor)));
            }

            // index is passed by value, so each listener keeps its own tab number even though the
            // loop variable changes afterwards.
            tabView.setOnClickListener(new TabClickListener(activity, index, (byte)0));
            tabView.setOnTouchListener(new PressEffectListener((byte)1));
            activity.addViewWithHeight(tabColumn, tabView, 4, activity.dp(42));
            index++;
         }

         LinearLayout sectionColumn = activity.createColumn();
         LinearLayout content = activity.contentLayout;
         // One horizontal row holds both columns, and the whole row is then added to the
         // activity's content layout.
         ViewGroup row = new LinearLayout(activity);
         int tabWidth = activity.dp(150);
         // The tab column gets a fixed 150dp width, with -2 meaning WRAP_CONTENT height.
         row.addView(tabColumn, new LinearLayout.LayoutParams(tabWidth, -2));
         // A zero width with weight 1 makes the section column take whatever width the 150dp tab
         // column and the 12dp margin leave.
         LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
         sectionParams.leftMargin = activity.dp(12);
         row.addView(sectionColumn, sectionParams);
         MainActivity.addToLayout(activity, content, row, 6, 4);
         // Helpers such as createCard and addSectionHeader are expected to add into this column
         // while it is set, so it must be assigned before the switch runs.
         activity.sectionContainer = sectionColumn;

         try {
            switch (activity.settingsCategory) {
               case 0: {
                  ActionItem gridItem = activity.createToggleItem("จัดหน้าต่างอัตโนมัติ", "มีผลตอนกดเริ่มรอบถัดไป", "layout_grid", settings);
                  // Falls back to "grid" when the key is missing; the stored string must match one
                  // option value for the dropdown to show it.
                  String layoutMode = settings.optString("layout_mode", "grid");
                  Pair<String, String>[] modeOptions = new Pair[]{new Pair<>("กริด", "grid"), new Pair<>("เรียงแนวนอน", "row"), new Pair<>("เรียงแนวตั้ง", "column"), new Pair<>("ซ้อนเหลื่อม", "cascade")};
                  ActionItem modeItem = activity.createDropdownItem("รูปแบบหน้าต่าง", "มีผลตอนกดเริ่มรอบถัดไป", "layout_mode", layoutMode, Arrays.asList(modeOptions));
                  String layoutSize = settings.optString("layout_size", "large");
                  Pair<String, String>[] sizeOptions = new Pair[]{new Pair<>("ใหญ่", "large"), new Pair<>("กลาง", "medium"), new Pair<>("เล็ก", "small")};
                  activity.createCard(gridItem, modeItem, activity.createDropdownItem("ขนาดหน้าต่าง", "ใช้กับแบบซ้อนเหลื่อมเท่านั้น", "layout_size", layoutSize, Arrays.asList(sizeOptions)), activity.createToggleItem("ดึงหน้าต่างที่ถูกย่อกลับ", "มีผลทันที", "auto_restore", settings));
                  break;
               }
               case 1: {
                  // optInt returns 0 for a missing key, which becomes "0" and matches the no-wait
                  // option; the number is turned into a string because option values are strings.
                  String massWait = String.valueOf(settings.optInt("mass_wait_min"));
                  Pair<String, String>[] waitOptions = new Pair[]{new Pair<>("ไม่รอ", "0"), new Pair<>("1 นาที", "1"), new Pair<>("3 นาที", "3"), new Pair<>("5 นาที", "5"), new Pair<>("10 นาที", "10")};
                  ActionItem massWaitItem = activity.createDropdownItem("หลุดพร้อมกันเกินครึ่ง รอก่อน", "", "mass_wait_min", massWait, Arrays.asList(waitOptions));
                  String refreshHours = String.valueOf(settings.optInt("refresh_hours"));
                  List offOption = CompareUtils.listOf(new Pair<>("ปิด", "0"));
                  List<Integer> hourChoices = Arrays.asList(new Integer[]{1, 2, 3, 4, 6, 8, 12});
                  // The capacity hint comes from CollectionsKt.collectionSizeOrDefault applied to
                  // the source list.
                  ArrayList<Pair<String, String>> hourOptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hourChoices, 10));
                  for (Integer hours : hourChoices) {
                     hourOptions.add(new Pair<>("ทุก " + hours + " ชม.", String.valueOf(hours)));
                  }

                  // The off entry is placed first, so the choices run 0, 1, 2, 3, 4, 6, 8, 12.
                  ActionItem refreshItem = activity.createDropdownItem("รีเฟรชทุกจอตามเวลา", "ปิดทุกจอ รอ 10 วินาที แล้วเปิดใหม่", "refresh_hours", refreshHours, CollectionsKt.plus(offOption, hourOptions));
                  int clearColor = Themes.textMuted();
                  ActionRunner clearAction = new ActionRunner(activity, (byte)7);
                  activity.createCard(massWaitItem, refreshItem, new ActionItem("ล้างจำนวนรีจอย", "", "ล้าง", clearColor, clearAction));
                  break;
               }
               case 2: {
                  // Timing values live in a nested object. A missing one is replaced with an empty
                  // object so buildTimingItem always gets a non-null source.
                  JSONObject timing = settings.optJSONObject("timing");
                  if (timing == null) {
                     timing = new JSONObject();
                  }

                  // Each timing row passes a key, a unit label, a number and a list of choices;
                  // for "stuck" these are 60 and 60, 120, 180, 300, 600.
                  ActionItem stuckItem = MainActivity.buildTimingItem(activity, timing, "รอก่อนนับว่าค้างตอนโหลด", "", "stuck", "วิ", 60, Arrays.asList(new Integer[]{60, 120, 180, 300, 600}));
                  ActionItem launchGapItem = MainActivity.buildTimingItem(activity, timing, "เว้นระหว่างเปิดแต่ละจอ", "", "launch_gap", "วิ", 45, Arrays.asList(new Integer[]{20, 30, 45, 60, 90}));
                  ActionItem cooldownItem = MainActivity.buildTimingItem(activity, timing, "เว้นก่อนรีจอยจอเดิมซ้ำ", "", "cooldown", "วิ", 45, Arrays.asList(new Integer[]{30, 45, 60, 120}));
                  ActionItem confirmGapItem = MainActivity.buildTimingItem(activity, timing, "เว้นระหว่างเช็คยืนยัน", "", "confirm_gap", "วิ", 20, Arrays.asList(new Integer[]{10, 15, 20, 30}));
                  ActionItem deadCountItem = MainActivity.buildTimingItem(activity, timing, "ยืนยันตอนแอปปิดไปแล้ว", "จำนวนครั้ง", "dead_n", "ครั้ง", 2, Arrays.asList(new Integer[]{1, 2, 3}));
                  ActionItem abnormalItem = MainActivity.buildTimingItem(activity, timing, "หลุดนานเท่าไหร่ขึ้นผิดปกติ", "", "abnormal", "วิ", 300, Arrays.asList(new Integer[]{180, 300, 600}));
                  int resetColor = Themes.textMuted();
                  ActionRunner resetAction = new ActionRunner(activity, (byte)8);
                  activity.createCard(stuckItem, launchGapItem, cooldownItem, confirmGapItem, deadCountItem, abnormalItem, new ActionItem("คืนค่าเวลาเริ่มต้น", "", "คืนค่า", resetColor, resetAction));
                  break;
               }
               case 3: {
                  // Fixed size of seven, matching the seven toggles assigned below.
                  ActionItem[] items = new ActionItem[7];
                  items[0] = activity.createToggleItem("กันจอชนห้อง (ห้องคนน้อย)", "ถ้าจอไปอยู่ห้องเดียวกัน จะย้ายออกให้อัตโนมัติ", "anti_collide", settings);
                  items[1] = activity.createToggleItem("รอแรมว่างก่อนเปิดจอ", "ต่ำกว่า 500 MB จะรอ", "ram_wait", settings);
                  items[2] = activity.createToggleItem("กันแอปถูกปิด", "มีผลตอนรีจอยทำงาน", "protect", settings);
                  items[3] = activity.createToggleItem("เปิดกลับเองถ้าแอปโดนปิด", "ไม่เกิน 3 ครั้งใน 30 นาที", "watchdog", settings);
                  items[4] = activity.createToggleItem("เปิดต่อเองหลังรีบูต", "เฉพาะตอนที่ยังไม่ได้กดหยุด", "boot_start", settings);
                  items[5] = activity.createToggleItem("ลดกราฟิก", "แก้ค่าในเกม มีผลตอนกดเริ่ม", "low_gfx", settings);
                  items[6] = activity.createToggleItem("ปิดเสียงในเกม", "แก้ค่าในเกม มีผลตอนกดเริ่ม", "mute", settings);
                  activity.createCard(items);
                  break;
               }
               case 4: {
                  ActionItem fpsItem = activity.createFpsItem(settings);
                  ActionItem reclaimItem = activity.createToggleItem("ล้างแรมให้เอง", "ดึงแรมจอที่นิ่งๆ คืน จอไม่หลุดจากเกม", "reclaim_on", settings);
                  // Unlike refresh_hours, this lookup has an explicit default, so a missing key
                  // shows "5", which is one of the choices.
                  String reclaimMinutes = String.valueOf(settings.optInt("reclaim_min", 5));
                  List<Integer> minuteChoices = Arrays.asList(new Integer[]{3, 5, 10, 15, 30});
                  ArrayList<Pair<String, String>> minuteOptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(minuteChoices, 10));
                  for (Integer minutes : minuteChoices) {
                     minuteOptions.add(new Pair<>(minutes + " นาที", String.valueOf(minutes)));
                  }

                  ActionItem reclaimMinutesItem = activity.createDropdownItem("ล้างแรมทุกกี่นาที", "แรมเหลือน้อยก็ล้างเพิ่มให้เอง", "reclaim_min", reclaimMinutes, minuteOptions);
                  ActionItem reclaimHardItem = activity.createToggleItem("ล้างแรงตอนแรมใกล้เต็ม", "ปกติล้างเบาๆ จะซัดแรงเฉพาะตอนแรมจวนเต็ม", "reclaim_hard", settings);
                  // A default of 0 matches the prepended off entry, so a missing key shows as off.
                  String bloatLimit = String.valueOf(settings.optInt("bloat_mb", 0));
                  List offOption = CompareUtils.listOf(new Pair<>("ปิด", "0"));
                  List<Integer> bloatChoices = Arrays.asList(new Integer[]{600, 800, 1000, 1200, 1500});
                  ArrayList<Pair<String, String>> bloatOptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bloatChoices, 10));
                  for (Integer megabytes : bloatChoices) {
                     bloatOptions.add(new Pair<>(megabytes + " MB", String.valueOf(megabytes)));
                  }

                  ActionItem bloatItem = activity.createDropdownItem("จอแรมบวมรีเฟรชให้", "จอไหนกินแรมเกินที่ตั้ง เดี๋ยวรีเฟรชให้เอง", "bloat_mb", bloatLimit, CollectionsKt.plus(offOption, bloatOptions));
                  // The default of 1000 is one of the RAM choices, so a missing key still selects
                  // a listed entry.
                  String openRamMin = String.valueOf(settings.optInt("open_ram_min", 1000));
                  List<Integer> ramChoices = Arrays.asList(new Integer[]{500, 800, 1000, 1200, 1500});
                  ArrayList<Pair<String, String>> ramOptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ramChoices, 10));
                  for (Integer megabytes : ramChoices) {
                     ramOptions.add(new Pair<>(megabytes + " MB", String.valueOf(megabytes)));
                  }

                  activity.createCard(fpsItem, reclaimItem, reclaimMinutesItem, reclaimHardItem, bloatItem, activity.createDropdownItem("เปิดจอต่อเมื่อแรมว่างเกิน", "แรมเหลือน้อยกว่านี้ จะล้าง/รอ ก่อนเปิดจอถัดไป", "open_ram_min", openRamMin, ramOptions), activity.createToggleItem("ลดงาน CPU จอที่นิ่ง", "จอที่อยู่เฉยๆ ให้กิน CPU น้อยลง เครื่องเย็นลง", "cpu_calm", settings), activity.createToggleItem("โหมดประหยัดไฟ", "ช่วยให้เครื่องกินไฟน้อยลง", "powersave", settings), activity.createToggleItem("· หรี่จอ", "เปิดคู่กับโหมดประหยัดไฟ", "ps_dim", settings), activity.createToggleItem("· ล็อกจอ 60Hz", "เปิดคู่กับโหมดประหยัดไฟ", "ps_hz60", settings), activity.createToggleItem("· ปิดเอฟเฟกต์เครื่อง", "เปิดคู่กับโหมดประหยัดไฟ", "ps_noanim", settings));
                  break;
               }
               case 5: {
                  Iterable themes = Themes.THEMES;
                  ArrayList<ActionItem> themeItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(themes, 10));
                  // Themes.THEMES is held as a raw Iterable, and each element is cast to Provider here.
                  for (Provider theme : (Iterable<Provider>) themes) {
                     // Compares this theme's id with the currently chosen themeId to decide the
                     // label, the colour and what the select action receives.
                     boolean inUse = CompareUtils.areEqual(theme.themeId, DefaultHolder.defaultProvider.themeId);
                     String tone = theme.isDark ? "โทนมืด" : "โทนสว่าง";
                     String actionLabel = inUse ? "✓ ใช้อยู่" : "เลือก";
                     int color;
                     // The active theme uses the shared success colour; every other theme shows its
                     // own colour, parsed from theme.accent.
                     if (inUse) {
                        color = Themes.success();
                     } else {
                        color = Color.parseColor(theme.accent);
                     }

                     // ThemeSelectAction receives inUse, so it can tell a tap on the current theme
                     // from a tap on a new one.
                     themeItems.add(new ActionItem(theme.name, tone, actionLabel, color, new ThemeSelectAction(inUse, activity, theme)));
                  }

                  activity.createCard(themeItems.toArray(new ActionItem[0]));
                  break;
               }
               default: {
                  // rootGranted has three states: TRUE, FALSE, and null while the check is still
                  // running, which falls to the last branch.
                  Boolean rootGranted = activity.rootGranted;
                  String rootStatus;
                  if (CompareUtils.areEqual(rootGranted, Boolean.TRUE)) {
                     rootStatus = "ได้แล้ว";
                  } else if (CompareUtils.areEqual(rootGranted, Boolean.FALSE)) {
                     rootStatus = "ยังไม่ได้";
                  } else {
                     rootStatus = "กำลังเช็ค";
                  }

                  // Only TRUE gets the success colour; both FALSE and the unknown null state use
                  // the warning colour.
                  int rootColor = CompareUtils.areEqual(activity.rootGranted, Boolean.TRUE) ? Themes.success() : Themes.warning();
                  ActionItem rootItem = new ActionItem("สิทธิ์ root", "", rootStatus, rootColor, new RootStatusAction(activity, rootStatus, (byte)0));
                  // getPackageInfo declares the checked NameNotFoundException, which invoke
                  // rethrows through sneakyThrow. versionName may be null, which is why the next
                  // line substitutes an empty string.
                  String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                  String versionTitle = "เวอร์ชัน " + (versionName == null ? "" : versionName);
                  int versionColor = Themes.accent();
                  ActionItem versionItem = new ActionItem(versionTitle, "แตะเพื่อเช็คอัปเดต", "เช็ค", versionColor, new ActionRunner(activity, (byte)9));
                  // FloatingLogOverlay.isAutoStart is called separately for the label and the colour, so
                  // both reflect the state at build time.
                  String floatingLabel = FloatingLogOverlay.isAutoStart(activity) ? "เปิด" : "ปิด";
                  int floatingColor = FloatingLogOverlay.isAutoStart(activity) ? Themes.success() : Themes.textMuted();
                  ActionItem floatingItem = new ActionItem("หน้าต่างสถานะลอย", "โผล่เองตอนกดเริ่มรีจอย", floatingLabel, floatingColor, new ActionRunner(activity, (byte)10));
                  int deleteColor = Themes.danger();
                  ActionItem deleteItem = new ActionItem("ลบข้อมูลทั้งหมดของแอปนี้", "เกม ค่าตั้ง จำนวนรีจอย บันทึก (ไม่แตะไอดีในโคลน)", "ลบ", deleteColor, new ActionRunner(activity, (byte)12));
                  activity.createCard(rootItem, versionItem, floatingItem, deleteItem);
                  // The header is added now, and the rows below it come from the asynchronous step
                  // started next.
                  activity.addSectionHeader("คีย์");
                  // sectionContainer is cleared in the finally block when this method ends, so the
                  // callback is given sectionColumn directly, along with generation for its own
                  // staleness check.
                  activity.runAsync(new ActionRunner(activity, (byte)13), new ViewUpdater(generation, activity, sectionColumn));
                  break;
               }
            }
         } finally {
            // Runs even when a case throws, so later helper calls never add into this page's
            // column by accident.
            activity.sectionContainer = null;
         }
      }

      // The same value is returned whether the page was built or skipped as stale.
      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object value) {
      try {
         switch (this.mode) {
            // Parses the JSON and chains another async step. The same generation is handed to
            // StatusViewUpdater, so staleness is checked again when that step finishes.
            case 0: {
               String json = (String) value;
               MainActivity activity = this.activity;
               int generation = this.generation;
               if (generation == activity.loadToken) {
                  JSONObject settings = new JSONObject(json);
                  activity.runAsync(new ActionRunner(activity, (byte)1), new StatusViewUpdater(generation, activity, "", settings, (byte)0));
               }

               return Unit.INSTANCE;
            }
            // Returns to tab 1 only if no newer load has started.
            case 1:
               if (this.generation == this.activity.loadToken) {
                  this.activity.selectTab(1);
               }

               return Unit.INSTANCE;
            // The toast is shown even for a stale result; only the tab switch is guarded by the
            // generation check.
            case 2:
               this.activity.showToast("ลบออกจากคลังแล้ว");
               if (this.generation == this.activity.loadToken) {
                  this.activity.selectTab(1);
               }

               return Unit.INSTANCE;
            case 3:
               // The settings build runs its own staleness check inside buildSettingsPage.
               return buildSettingsPage(value);
            // Catches every mode value not listed above; as in mode 2, the toast always appears,
            // but the tab switch happens only when the generation is current.
            default:
               this.activity.showToast("ตั้งแบบห้องแล้ว");
               if (this.generation == this.activity.loadToken) {
                  this.activity.selectTab(1);
               }

               return Unit.INSTANCE;
         }
      } catch (Throwable thrown) {
         // The original Throwable propagates without being wrapped, so callers see the real
         // exception type.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Sets the same three fields as the first constructor, only with activity and generation in the
    * opposite order.
    */
   public SettingsCallback(MainActivity activity, int generation, byte mode) {
      this.mode = mode;
      this.activity = activity;
      this.generation = generation;
   }

   // Rethrows checked exceptions unchanged, since invoke cannot declare them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Because of type erasure, the cast to T is not checked at runtime, so the original object
      // is thrown as is. The RuntimeException return type lets callers write throw
      // sneakyThrow(...) so the compiler sees the branch end.
      throw (T) thrown;
   }
}
