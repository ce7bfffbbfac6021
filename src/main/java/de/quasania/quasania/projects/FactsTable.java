package de.quasania.quasania.projects;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.views.FontSpinnerAdapter;
import com.bumptech.glide.Glide;
import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;
import touch.DropdownTouchListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import androidx.fragment.app.Fragment;

public final class FactsTable implements PreloadDefaults
{
  // Instanzvariablen der Klasse
  public int mode = 0; // Modus 2: Bearbeiten, 0/1: Anzeige
  public final LinkedHashMap<String, String> unitLabels = new LinkedHashMap<>();    // Einheiten: Anzeigetext => Key
  public HashMap englishFacts; // Übersetzungen (tools / fab_N) in Englisch
  public HashMap germanFacts; // Übersetzungen (tools / fab_N) in Deutsch
  public final ArrayList fabricEntries = new ArrayList(); // Liste der FabricRow
  public final ArrayList patternRows = new ArrayList(); // Liste der SewingPatternRow
  public ConcurrentHashMap facts; // Fakten des Projekts
  public final DropdownTouchListener touchBlocker = new DropdownTouchListener(6, this);
  public ArrayList patterns; // Schnittmusterliste
  public final HashSet addedFabricKeys = new HashSet(); // Set von hinzugefügten Fabric Keys
  public String language = null; // Aktuelle Anzeigesprache
  public FontSpinnerAdapter unitSpinner;
  public FontSpinnerAdapter typeSpinner;
  public final Fragment activity;
  public final TableLayout factsTable;
  public NoMultipleWhitespacesNoIllegalEditText toolsAdditionalField;
  public NoMultipleWhitespacesNoIllegalEditText sizeField;
  public ImageView sewingMachineIcon;
  public ImageView overlockIcon;
  public ImageView needleIcon;
  public LinkedHashMap<String, String> materialMap;
  public ImageView[] ratingStars;
  public ImageView[] levelStars;
  public String toolsAdditionalText;
  public TableRow sizeRow;
  public TableRow toolsRow;
  public TableRow levelRow;
  public TableRow ratingRow;
  public TableRow descriptionHeaderRow;
  public LinearLayout sewingIcons;
  public HashSet hiddenHeaderBars;

  /**
   * Konstruktor
   *
   * @param activity         übergeordnete Ansicht
   * @param factsTable       TableLayout
   * @param mode             int
   * @param facts            AbstractMap
   * @param preloadedFabrics ArrayList
   * @param patterns         ArrayList
   * @param language         String
   */
  public FactsTable
  (
    Fragment activity,
    TableLayout factsTable,
    int mode, AbstractMap facts,
    ArrayList preloadedFabrics,
    ArrayList patterns,
    String language
  )
  {
    this.factsTable = factsTable;
    this.activity = activity;
    this.language = language;
    // Any exception below is only logged, and every field after the failing step stays unassigned.
    try
    {
      // this.facts is always null at this point, so the map is either a filtered copy of facts or
      // a new empty map.
      if (this.facts == null)
      {
        // wenn es ein "facts" Objekt gibt, dann übernehmen wir die Daten, sonst initialisieren wir eine neue Map
        if (facts != null)
        {
          this.facts = copyFactsMap(facts);
        }
        else
        {
          this.facts = new ConcurrentHashMap();
        }
      }
      else if (facts != null && facts.size() > 0)
      {
        // map mergen
        this.facts.putAll(copyFactsMap(facts));
      }
      this.patterns = patterns;
      this.mode = mode;

      TableRow factsHeaderRow = (TableRow) factsTable.findViewById(R.id.project_diary_facts_row_facts_header);
      ratingRow = (TableRow) factsTable.findViewById(R.id.project_diary_facts_row_rating);
      sizeRow = (TableRow) factsTable.findViewById(R.id.project_diary_facts_row_size);
      TableRow fabricsTypeRow = (TableRow) factsTable.findViewById(R.id.project_diary_facts_row_fabrics_type);
      toolsRow = (TableRow) factsTable.findViewById(R.id.project_diary_facts_row_tools);
      levelRow = (TableRow) factsTable.findViewById(R.id.project_diary_facts_row_level);
      descriptionHeaderRow = (TableRow) factsTable.findViewById(R.id.project_diary_facts_row_description_header);
      toolsAdditionalField = (NoMultipleWhitespacesNoIllegalEditText) factsTable.findViewById(R.id.project_diary_facts_tools_additional);
      toolsAdditionalField.setAllowEmojis(true);
      sizeField = (NoMultipleWhitespacesNoIllegalEditText) factsTable.findViewById(R.id.project_diary_facts_size);
      sizeField.setAllowEmojis(true);
      ImageView rating1 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_rating_star1);
      ImageView rating2 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_rating_star2);
      ImageView rating3 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_rating_star3);
      ImageView rating4 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_rating_star4);
      ImageView rating5 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_rating_star5);
      sewingMachineIcon = (ImageView) factsTable.findViewById(R.id.project_diary_facts_tools_sewing_machine);
      overlockIcon = (ImageView) factsTable.findViewById(R.id.project_diary_facts_tools_overlock);
      needleIcon = (ImageView) factsTable.findViewById(R.id.project_diary_facts_tools_needle);
      ImageView level1 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_level_star1);
      ImageView level2 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_level_star2);
      ImageView level3 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_level_star3);
      ImageView level4 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_level_star4);
      ImageView level5 = (ImageView) factsTable.findViewById(R.id.project_diary_facts_level_star5);
      DropdownTouchListener dtl = touchBlocker;
      ImageView arrowTools = (ImageView) factsTable.findViewById(R.id.project_diary_facts_row_tools_arrow);
      ImageView arrowRating = (ImageView) factsTable.findViewById(R.id.project_diary_facts_row_rating_arrow);
      ImageView arrowSize = (ImageView) factsTable.findViewById(R.id.project_diary_facts_row_size_arrow);
      ImageView arrowLevel = (ImageView) factsTable.findViewById(R.id.project_diary_facts_row_level_arrow);
      View bar0 = factsTable.findViewById(R.id.project_diary_facts_row_description_header_bar0);
      View bar1 = factsTable.findViewById(R.id.project_diary_facts_row_facts_header_bar0);
      LinkedHashMap unitLabels = this.unitLabels;
      sewingIcons = (LinearLayout) factsTable.findViewById(R.id.project_diary_facts_tools_sewing_icons);

      // Header Bars und Pfeile, die bei sehr schmalen Geräten (< 400dp) ausgeblendet werden
      hiddenHeaderBars = new HashSet<>();
      // updateLayout hides these views on narrow screens. rebuildRows removes pattern row arrows
      // from this set before dropping those rows.
      hiddenHeaderBars.addAll(Arrays.asList(bar0, bar1, arrowTools, arrowRating, arrowSize, arrowLevel));


      ratingStars = new ImageView[]{rating1, rating2, rating3, rating4, rating5};
      levelStars = new ImageView[]{level1, level2, level3, level4, level5};

      SyncManager sm = SyncManager.getInstance();
      // The insertion order of unitLabels sets the order of the unit dropdown: oz/yd² comes first
      // with imperial units and last otherwise. Keys are display texts, so two units with the same
      // label would collapse into one entry.
      if (sm.getBooleanPref("us_useImperialUnits", false))
      { // Imperial Masseinheiten
        unitLabels.put(activity.getString(R.string.unit_oz_yd2), "ozyd2");
        unitLabels.put(activity.getString(R.string.unit_g), "g");
        unitLabels.put(activity.getString(R.string.unit_g_lfm), "glfm");
        unitLabels.put(activity.getString(R.string.unit_g_m2), "gm2");
        unitLabels.put(activity.getString(R.string.unit_gsm), "UNIT_GSM");
      }
      else
      {
        // Metrik
        unitLabels.put(activity.getString(R.string.unit_g), "g");
        unitLabels.put(activity.getString(R.string.unit_g_lfm), "glfm");
        unitLabels.put(activity.getString(R.string.unit_g_m2), "gm2");
        unitLabels.put(activity.getString(R.string.unit_gsm), "UNIT_GSM");
        unitLabels.put(activity.getString(R.string.unit_oz_yd2), "ozyd2");
      }

      AppUtils au = AppUtils.getInstance();
      materialMap = au.getUnitMap(activity.getContext(), false);

      // Material / Langtext Paare für die Dropdown Listen ermitteln
      String[] materials = (String[]) materialMap.keySet().toArray(new String[materialMap.size()]);
      this.typeSpinner = new FontSpinnerAdapter(activity.getContext(), materials);
      this.typeSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

      // Einheiten Labels für die Dropdown Listen ermitteln
      String[] units = (String[]) unitLabels.keySet().toArray(new String[unitLabels.size()]);
      this.unitSpinner = new FontSpinnerAdapter(activity.getContext(), units);
      this.unitSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

      // Pfeil-Icons der Überschriftzeilen laden
      Glide.with(activity.getContext()).load(R.drawable.double_arrow_left_to_right).into(arrowTools);
      Glide.with(activity.getContext()).load(R.drawable.double_arrow_left_to_right).into(arrowRating);
      Glide.with(activity.getContext()).load(R.drawable.double_arrow_left_to_right).into(arrowSize);
      Glide.with(activity.getContext()).load(R.drawable.double_arrow_left_to_right).into(arrowLevel);

      // Touch-Listener für Größen- und Tools-Feld
      sizeField.setOnTouchListener(dtl);
      toolsAdditionalField.setOnTouchListener(dtl);

      // Tapping auf Sewing Machine
      sewingMachineIcon.setOnClickListener(new FactsToolClickListener(this, activity, 0));
      // Tapping auf Overlock
      overlockIcon.setOnClickListener(new FactsToolClickListener(this, activity, 1));
      // Tapping auf Nadel
      needleIcon.setOnClickListener(new FactsToolClickListener(this, activity, 2));

      // Tapping auf Sterne (Rating)
      for (int i = 0; i < ratingStars.length; i++)
      {
        // The star index 0..4 and the kind (0 rating, 1 level) are passed on, so the array order
        // must stay star1..star5.
        ratingStars[i].setOnClickListener(new FactsRatingClickListener(this, i, activity, 0));
      }

      // Tapping auf Sterne (Level)
      for (int i = 0; i < levelStars.length; i++)
      {
        levelStars[i].setOnClickListener(new FactsRatingClickListener(this, i, activity, 1));
      }

      // Rows are built before refreshViews so that its visibility pass, and the blank entry it
      // adds in edit mode, see the real entries.
      rebuildRows(preloadedFabrics);
      refreshViews();
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
  }

  /**
   * Erstellt Kopie einer Map mit bekannten Facts
   *
   * @param facts AbstractMap
   * @return ConcurrentHashMap
   */
  public static ConcurrentHashMap copyFactsMap(AbstractMap facts)
  {
    // Only the eight known keys are copied; anything else in facts is dropped.
    ConcurrentHashMap map = new ConcurrentHashMap();
    try
    {
      // die bekannten Keys werden übernommen, falls vorhanden
      // Designer des Schnittmusters
      if (facts.containsKey("pattern_designer"))
      {
        // ConcurrentHashMap rejects null values, so a known key with a null value throws here. The
        // exception is logged, and every known key after it is left out of the copy. A non-String
        // value fails the cast the same way.
        map.put("pattern_designer", (String) facts.get("pattern_designer"));
      }
      // Name des Schnittmusters
      if (facts.containsKey("pattern_name"))
      {
        map.put("pattern_name", (String) facts.get("pattern_name"));
      }
      // Rating des Projekts
      if (facts.containsKey("facts_rating"))
      {
        map.put("facts_rating", (String) facts.get("facts_rating"));
      }
      // Größe
      if (facts.containsKey("facts_size"))
      {
        map.put("facts_size", (String) facts.get("facts_size"));
      }
      // Tools (S, O, N) in einem String
      if (facts.containsKey("facts_tools"))
      {
        map.put("facts_tools", (String) facts.get("facts_tools"));
      }
      // Zusätzliche Tools im Freitext
      if (facts.containsKey("facts_tools_add"))
      {
        map.put("facts_tools_add", (String) facts.get("facts_tools_add"));
      }
      // Schwierigkeitsgrad
      if (facts.containsKey("facts_diff"))
      {
        map.put("facts_diff", (String) facts.get("facts_diff"));
      }
      // Stoffe des Projekts in einem String
      if (facts.containsKey("facts_fabrics"))
      {
        map.put("facts_fabrics", (String) facts.get("facts_fabrics"));
      }
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
    return map;
  }

  /**
   * Parst den serialisierten Übersetzungs-String (tools / fab_N) und erzeugt eine HashMap mit den Key-Value-Paaren desselben
   *
   * @param str String
   * @return HashMap - oder null
   */
  public static HashMap parseFabricsString(String str)
  {
    try
    {
      if (TextUtils.isEmpty(str))
      {
        return null;
      }
      HashMap map = new HashMap();
      // A string without any "~@" yields null even if it holds one well-formed pair: "tools~§x"
      // alone returns null, while "tools~§x~@" is parsed.
      if (!TextUtils.isEmpty(str) && str.contains("~@"))
      {
        String[] strings1 = str.split(Pattern.quote("~@"), -1);
        if (strings1.length > 0)
        {
          for (int i = 0; i < strings1.length; i++)
          {
            try
            {
              if (strings1[i].length() > 0 && strings1[i].contains("~\u00a7"))
              { // Wenn Delimiter
                // trennt den Key / Value
                String[] strings2 = strings1[i].split(Pattern.quote("~\u00a7"));
                // Split without a limit drops trailing empty parts, so "fab_1~§" gives one part
                // and is ignored. A value that itself contains "~§" gives three parts and is
                // ignored too.
                if (strings2.length == 2)
                { // und 2 Strings werden gefunden, dann Key-Value-Paar in HashMap eintragen
                  // Only the "tools" key and keys starting with "fab_" are kept; all other keys
                  // are dropped without logging.
                  if (strings2[0].equals("tools") || strings2[0].startsWith("fab_"))
                  {
                    String key = strings2[0]; // String
                    String value = strings2[1]; // String
                    if (value.contains("~%"))
                    { // mehrere Werte, bei fab_N: 0=Stoffart 1=Material
                      // Example: "fab_2~§Jersey~%Baumwolle" stores fab_2 => ["Jersey",
                      // "Baumwolle"]. Index 0 is read by localizeFabricType and index 1 by
                      // localizeFabricMaterial.
                      map.put(key, value.split(Pattern.quote("~%")));
                    }
                    else
                    {
                      map.put(key, new String[]{value});
                    }
                  }
                }
              }
            } catch (Exception e)
            {
              // A broken entry is logged and skipped; the remaining entries are still parsed.
              AppResourceHolder.getInstance().logException(e);
            }
          }
        }
      }
      // wenn nix gefunden wurde,
      if (map.size() == 0)
      {
        // Callers read null, not an empty map, as "no translations", and the localize methods then
        // return their key unchanged.
        map = null;
      }
      return map;
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
    return null;
  }

  /**
   * Fügt der Tabelle einen Stoffeintrag (drei Zeilen) hinzu
   *
   * @param fabricType     der Materialart
   * @param fabricMaterial der Materialbezeichnung
   * @param sizeValue      String
   * @param sizeUnit       String
   * @param widthValue     String
   * @param widthUnit      String
   * @param weightValue    String
   * @param weightUnit     String
   * @param isNew          boolean
   * @param fabricKey      String
   * @param index          Integer
   */
  public final void addFabricEntry
  (
    String fabricType, String fabricMaterial,
    String sizeValue, String sizeUnit,
    String widthValue, String widthUnit,
    String weightValue, String weightUnit,
    boolean isNew, String fabricKey, Integer index
  )
  {
    LayoutInflater inflater = activity.getLayoutInflater();

    TableRow row_type = (TableRow) inflater.inflate(R.layout.fragment_project_diary_facts_fabrics_entry_row_type, factsTable, false);
    TableRow row_material = (TableRow) inflater.inflate(R.layout.fragment_project_diary_facts_fabrics_entry_row_material, factsTable, false);
    TableRow row_size_weight = (TableRow) inflater.inflate(R.layout.fragment_project_diary_facts_fabrics_entry_row_size_weight, factsTable, false);

    FabricRow fabric = new FabricRow(this, row_type, row_material, row_size_weight, isNew, fabricKey, fabricType, fabricMaterial);

    if (!TextUtils.isEmpty(fabricType))
    {
      // über die Nummer und den Key ermitteln wir den übersetzten String
      fabricType = localizeFabricType(fabricType, index);
      // und befüllen die Oberfläche
      fabric.typeInput.setText(fabricType);
    }

    if (!TextUtils.isEmpty(fabricMaterial))
    {
      // über die Nummer und den Key ermitteln wir den übersetzten String
      fabricMaterial = localizeFabricMaterial(fabricMaterial, index);
      // und befüllen die Oberfläche
      fabric.materialInput.setText(fabricMaterial);
    }

    if (!TextUtils.isEmpty(sizeValue))
    {
      // Only non-empty values overwrite the FabricRow fields. sizeUnit is the length's unit, in
      // the same position serializeFabrics writes it back, so a stored entry keeps its values
      // across a save and reload.
      fabric.lengthValue = sizeValue;
    }
    if (!TextUtils.isEmpty(sizeUnit))
    {
      fabric.lengthUnit = sizeUnit;
    }
    if (!TextUtils.isEmpty(widthValue))
    {
      fabric.widthValue = widthValue;
    }
    if (!TextUtils.isEmpty(widthUnit))
    {
      fabric.widthUnit = widthUnit;
    }
    if (!TextUtils.isEmpty(weightValue))
    {
      fabric.weightValue = weightValue;
    }
    if (!TextUtils.isEmpty(weightUnit))
    {
      fabric.weightUnit = weightUnit;
    }

    ArrayList list = this.fabricEntries;
    // Each fabric entry owns three consecutive table rows starting at child index 5. Example: with
    // two entries present, the new one goes to 11, 12 and 13. removeEmptyFabricEntries and
    // clearFabricEntries also remove three rows per entry, which keeps this count in step.
    int count = list.size() * 3;
    // Stoffzeilen ab Position 5 in 3er Schritten einfügen
    factsTable.addView(row_type, 5 + count);
    factsTable.addView(row_material, 5 + count + 1);
    factsTable.addView(row_size_weight, 5 + count + 2);

    FabricRow.buildSizeText(fabric);

    // The entry is appended only after its rows are placed, so the count above does not include
    // it.
    list.add(fabric);
    this.updateLayout();
  }

  /**
   * Serialisiert die Stoffreihen für die Speicherung
   *
   * @return String - oder leerer String
   */
  public final String serializeFabrics()
  {
    ArrayList list = fabricEntries;
    if (list.size() > 0)
    {
      ArrayList out = new ArrayList();
      for (int i = 0, j = list.size(); i < j; i++)
      {
        FabricRow fabricRow = (FabricRow) list.get(i);
        ArrayList params = new ArrayList();
        // The eight fields are written in a fixed order that rebuildRows reads back by position
        // 0..7: type, material, lengthValue, lengthUnit, widthValue, widthUnit, weightValue,
        // weightUnit. Reordering them here changes how every stored entry is read.
        params.add(fabricRow.typeInput.getText().toString().trim());
        params.add(fabricRow.materialInput.getText().toString().trim());
        String str = fabricRow.lengthValue;
        // Null fields become "" so each entry always has exactly eight parts.
        params.add(str == null ? "" : str);
        str = fabricRow.lengthUnit;
        params.add(str == null ? "" : str);
        str = fabricRow.widthValue;
        params.add(str == null ? "" : str);
        str = fabricRow.widthUnit;
        params.add(str == null ? "" : str);
        str = fabricRow.weightValue;
        params.add(str == null ? "" : str);
        str = fabricRow.weightUnit;
        params.add(str == null ? "" : str);
        AppUtils au = AppUtils.getInstance();
        // Fields are joined with "~%" and entries with "~$". rebuildRows later uses each joined
        // entry string as its fabric key.
        out.add(au.joinList("~%", params));
      }
      // jetzt fügen wir alles zusammen
      if (out.size() > 0)
      {
        AppUtils au = AppUtils.getInstance();
        return au.joinList("~$", out);
      }
    }
    // With no entries the result is "" rather than null, because the ConcurrentHashMap in
    // collectFacts rejects null values.
    return "";
  }

  /**
   * Leert die Fakten und entfernt alle Stoffeinträge aus der Tabelle
   */
  public final void clearFabricEntries()
  {
    // The facts are emptied too, not only the rows. addedFabricKeys is cleared so the next
    // rebuildRows adds every stored fabric again.
    facts.clear();
    // von der Oberfläche entfernen
    ArrayList fabricEntries = this.fabricEntries;
    for (FabricRow fabricEntry : (Iterable<FabricRow>) fabricEntries)
    {
      factsTable.removeView(fabricEntry.typeRow);
      factsTable.removeView(fabricEntry.sizeRow);
      factsTable.removeView(fabricEntry.materialRow);
    }
    fabricEntries.clear();
    addedFabricKeys.clear();
  }

  /**
   * Übersetzt den Wert von Tools in die Anzeigesprache (EN oder DE)
   *
   * @param key String
   * @return String
   */
  public final String localizeTools(String key)
  {
    // A language other than "DE" or "EN" falls through both branches and returns key unchanged.
    if (language == null || language.equals("DE") && germanFacts == null || language.equals("EN") && englishFacts == null)
    {
      return key;
    }
    try
    {
      if (TextUtils.isEmpty(key))
      {
        return key;
      }
      // The stored "tools" translation replaces key whatever its content; key only serves as the
      // fallback.
      if (language.equals("DE") && germanFacts.containsKey("tools"))
      {
        return ((String[]) germanFacts.get("tools"))[0].trim();
      }
      else if (language.equals("EN") && englishFacts.containsKey("tools"))
      {
        return ((String[]) englishFacts.get("tools"))[0].trim();
      }
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
    return key;
  }

  /**
   * Holt mit Hilfe der Nummer einer Fabric-Reihe einen übersetzten Materialtext
   *
   * @param key   String
   * @param index Integer
   * @return String
   */
  public final String localizeFabricMaterial(String key, Integer index)
  {
    // index is the 1-based position counted in rebuildRows and setLanguage, so fab_1 belongs to
    // the first entry added.
    if (language == null || index == null || index < 0 || language.equals("DE") && germanFacts == null || language.equals("EN") && englishFacts == null)
    {
      return key;
    }
    try
    {
      // The material needs a second value; a translation holding only a type leaves key unchanged.
      if (language.equals("DE") && germanFacts.containsKey("fab_" + index) && ((String[]) germanFacts.get("fab_" + index)).length > 1)
      {
        return ((String[]) germanFacts.get("fab_" + index))[1].trim();
      }
      else if (language.equals("EN") && englishFacts.containsKey("fab_" + index) && ((String[]) englishFacts.get("fab_" + index)).length > 1)
      {
        return ((String[]) englishFacts.get("fab_" + index))[1].trim();
      }
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
    return key;
  }

  /**
   * Holt mit Hilfe der Nummer einer Fabric-Reihe einen übersetzten Text der Stoffart
   *
   * @param key   String
   * @param index Integer
   * @return String
   */
  public final String localizeFabricType(String key, Integer index)
  {
    if (language == null || index == null || index < 0 || language.equals("DE") && germanFacts == null || language.equals("EN") && englishFacts == null)
    {
      return key;
    }
    try
    {
      if (language.equals("DE") && germanFacts.containsKey("fab_" + index))
      {
        return ((String[]) germanFacts.get("fab_" + index))[0].trim();
      }
      else if (language.equals("EN") && englishFacts.containsKey("fab_" + index))
      {
        return ((String[]) englishFacts.get("fab_" + index))[0].trim();
      }
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
    return key;
  }

  /**
   * Übernimmt Größe, zusätzliche Tools und Stoffe aus der Oberfläche in die Fakten
   *
   * @return ConcurrentHashMap
   */
  public final ConcurrentHashMap collectFacts()
  {
    try
    {
      // facts is changed in place and the same map is returned, so callers see later changes to
      // it.
      facts.put("facts_size", sizeField.getText().toString());
      facts.put("facts_tools_add", toolsAdditionalField.getText().toString());
      facts.put("facts_fabrics", serializeFabrics());
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
    return facts;
  }

  /**
   * Zeigt Titel und Pfeil nur beim ersten Stoffeintrag an
   */
  public final void refreshFabricButtons()
  {
    for (int i = 0; i < fabricEntries.size(); i++)
    {
      ((FabricRow) fabricEntries.get(i)).titleView.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
      ((FabricRow) fabricEntries.get(i)).arrowView.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
      // The arrow is loaded for every entry even though only the first one is visible;
      // updateLayout then hides all arrows on narrow screens.
      Glide.with(activity.getContext()).load(R.drawable.double_arrow_left_to_right).into(((FabricRow) fabricEntries.get(i)).arrowView);
    }
    this.updateLayout();
  }

  /**
   * Blendet bei sehr schmalen Displays (< 400dp) Header-Balken und Pfeile aus
   */
  public final void updateLayout()
  {
    try
    {
      DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
      // Width in dp: 1080 px at density 3.0 gives 360 dp, which is below 400 and hides the views.
      // A width of 0 is handled like a wide screen.
      float w = (metrics.widthPixels / metrics.density);
      if (w > 0 && w < 400)
      { // Headerbereich verbergen bei sehr schmalen Geräten
        for (Iterator it = hiddenHeaderBars.iterator(); it.hasNext(); )
        {
          ((View) it.next()).setVisibility(View.GONE);
        }
      }
      else
      {
        // On wide screens nothing is reset: views hidden earlier stay GONE, and fabric arrows are
        // left as they are.
        return;
      }
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
      return;
    }
    if (fabricEntries == null)
    {
      return;
    }
    try
    {
      if (fabricEntries.size() > 0)
      { // Blendet alle Arrow-Buttons aus
        for (Iterator it = fabricEntries.iterator(); it.hasNext(); )
        {
          try
          {
            ((FabricRow) it.next()).arrowView.setVisibility(View.GONE);
          } catch (Exception e)
          {
            AppResourceHolder.getInstance().logException(e);
          }
        }
      }

    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
  }

  /**
   * Baut die Schnittmuster-Zeilen neu auf und übernimmt Größe, Tools und Stoffe aus den Fakten
   * sowie die Stoffe aus der übergebenen Liste
   *
   * @param fabrics ArrayList - oder null
   */
  public final void rebuildRows(ArrayList fabrics)
  {
    // erst alle Schnittmuster-Zeilen von der Oberfläche entfernen
    for (Iterator it = this.patternRows.iterator(); it.hasNext(); )
    {
      SewingPatternRow pattern = (SewingPatternRow) it.next();
      try
      {
        // The arrow leaves hiddenHeaderBars together with its row, so updateLayout does not act on
        // removed views.
        hiddenHeaderBars.remove(pattern.arrowView);
        factsTable.removeView(pattern.row);
      } catch (Exception e)
      {
        AppResourceHolder.getInstance().logException(e);
      }
    }
    patternRows.clear();
    // Zeilen für alle Schnittmuster neu erstellen
    if (this.patterns != null)
    {
      for (Iterator it = this.patterns.iterator(); it.hasNext(); )
      {
        PatternInfo pattern = (PatternInfo) it.next();
        TableRow sewingPatternRow = (TableRow) activity.getLayoutInflater().inflate(R.layout.fragment_project_diary_facts_table_row_sewing_pattern_item, factsTable, false);
        int idx = patternRows.size(); // Rows werden von 0 (erste Row) aufwärts gezählt
        SewingPatternRow row = new SewingPatternRow(this, idx, pattern, sewingPatternRow);
        // Tatsächliche Row am Panel platzieren
        factsTable.addView(sewingPatternRow, idx + 1); // Header ist die erste Row, daher hier idx+1 angeben
        patternRows.add(row);
        // Runs after each added row, not only once at the end.
        this.updateLayout();
      }
    }

    // Größe und zusätzliche Tools aus den Fakten übernehmen
    if (this.facts.containsKey("facts_size") && !TextUtils.isEmpty((CharSequence) this.facts.get("facts_size")))
    {
      sizeField.setText((CharSequence) this.facts.get("facts_size"));
    }
    if (this.facts.containsKey("facts_tools_add") && !TextUtils.isEmpty((CharSequence) this.facts.get("facts_tools_add")))
    {
      // The raw text is kept so that setLanguage can translate it again later.
      this.toolsAdditionalText = (String) this.facts.get("facts_tools_add");
      toolsAdditionalField.setText(localizeTools(toolsAdditionalText));
    }
    // dann fügen wir die Stoffe aus den Fakten einzeln hinzu
    HashSet addedKeys = addedFabricKeys;
    if (this.facts.containsKey("facts_fabrics"))
    {
      String str = (String) this.facts.get("facts_fabrics");
      AppUtils au = AppUtils.getInstance();
      // facts_fabrics holds entries separated by "~$", each made of eight "~%"-separated fields as
      // written by serializeFabrics.
      ArrayList list = au.splitString(str, "~$", false);
      if (list.size() > 0)
      {
        // Counts only entries actually added, starting at 1, to match the "fab_N" translation
        // keys.
        int idx = 1;
        for (int i = 0, j = list.size(); i < j; i++)
        {
          // Fabric Plain Text String = fabricKey
          String fabricKey = (String) list.get(i);
          // nur ausführen, wenn der Stoffeintrag in "addedFabricKeys" noch nicht vorhanden ist
          if (!addedKeys.contains(fabricKey))
          {
            addedKeys.add(fabricKey);
            AppUtils au2 = AppUtils.getInstance();
            // Positions 0..7 are read without a size check; an entry with fewer than eight parts
            // throws here and ends the rebuild.
            ArrayList fabricParams = au2.splitString(fabricKey, "~%", true);
            addFabricEntry
            (
              (String) fabricParams.get(0), (String) fabricParams.get(1),
              (String) fabricParams.get(2), (String) fabricParams.get(3),
              (String) fabricParams.get(4), (String) fabricParams.get(5),
              (String) fabricParams.get(6), (String) fabricParams.get(7),
              false, fabricKey, idx
            );
            idx++;
          }
        }
      }
    }
    // schlussendlich auch noch die Fabrics im Argument fabrics
    if (fabrics != null && fabrics.size() > 0)
    {
      // Numbering restarts at 1 for this list, independent of the entries added from the facts.
      int idx = 1;
      for (int i = 0, j = fabrics.size(); i < j; i++)
      {
        // Fabric Plain Text String = fabricKey
        String fabricKey = (String) fabrics.get(i);
        // nur ausführen, wenn der Stoffeintrag in "addedFabricKeys" noch nicht vorhanden ist
        if (!addedKeys.contains(fabricKey))
        {
          addedKeys.add(fabricKey);
          AppUtils au = AppUtils.getInstance();
          ArrayList fabricParams = au.splitString(fabricKey, "~%", true);
          addFabricEntry
          (
            (String) fabricParams.get(0), (String) fabricParams.get(1),
            (String) fabricParams.get(2), (String) fabricParams.get(3),
            (String) fabricParams.get(4), (String) fabricParams.get(5),
            (String) fabricParams.get(6), (String) fabricParams.get(7),
            false, fabricKey, idx
          );
          idx++;
        }
      }
    }
  }

  /**
   * Liefert true, wenn es keine Stoffeinträge gibt oder alle Stoffeinträge leer sind
   *
   * @return boolean
   */
  public final boolean allEntriesValid()
  {
    if (fabricEntries == null || fabricEntries.size() == 0)
    {
      // No entries count as valid; any non-blank entry makes the result false.
      return true;
    }
    for (Iterator it = fabricEntries.iterator(); it.hasNext(); )
    {
      FabricRow row = (FabricRow) it.next();
      if (!row.isBlank())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Aktualisiert die Fakten, Übersetzungen und Schnittmuster und baut die Tabelle neu auf
   *
   * @param newFacts     HashMap
   * @param explicitable ArrayList
   * @param factsEN      String
   * @param factsDE      String
   */
  public final void updateFacts(HashMap newFacts, ArrayList explicitable, String factsEN, String factsDE)
  {
    if (this.facts == null)
    {
      this.facts = new ConcurrentHashMap();
    }
    // Übersetzungen nur im Modus 0 einlesen
    if (mode == 0)
    {
      this.englishFacts = parseFabricsString(factsEN);
      this.germanFacts = parseFabricsString(factsDE);
    }
    // neue Schnittmusterliste übernehmen
    if (explicitable != null)
    {
      this.patterns = explicitable;
    }
    // newFacts must not be null and must hold no null keys or values, since ConcurrentHashMap
    // rejects them. Its values overwrite existing ones, and keys it lacks are kept.
    this.facts.putAll(newFacts);
    // Zeilen neu aufbauen
    this.rebuildRows(null);
    // alle Rows der Fact Table anpassen an den (evtl. veränderten) Modus
    this.refreshViews();
  }

  /**
   * Vergibt neue fortlaufende Nummern an die vorhandenen Tabellen-Rows
   */
  public final void renumberFabricEntries()
  {
    ArrayList fabrics = this.fabricEntries;
    if (fabrics != null && fabrics.size() > 0)
    {
      for (int i = 0; i < fabrics.size(); i++)
      {
        ((FabricRow) fabrics.get(i)).numberView.setText((i + 1) + ".");
      }
    }
  }

  /**
   * Entfernt leere Stoffeinträge
   */
  public final void removeEmptyFabricEntries()
  {
    ViewGroup parent = factsTable;
    boolean removed = false;
    ArrayList fabrics = fabricEntries;
    if (fabrics != null && fabrics.size() > 0)
    {
      for (Iterator iterator = fabrics.iterator(); iterator.hasNext(); )
      {
        try
        {
          FabricRow entry = (FabricRow) iterator.next();
          if (entry.isBlank())
          {
            parent.removeView(entry.materialRow);
            parent.removeView(entry.typeRow);
            parent.removeView(entry.sizeRow);
            removed = true;
            // iterator.remove shrinks the list during the loop without a
            // ConcurrentModificationException.
            iterator.remove();
          }
        } catch (Exception e)
        {
          AppResourceHolder.getInstance().logException(e);
        }
      }
      if (removed)
      { // nun müssen wir die Nummerierung nochmal aktualisieren
        if (fabrics.size() > 0)
        {
          renumberFabricEntries();
          // Titel und Pfeil nur beim ersten Eintrag anzeigen
          for (int i = 0; i < fabrics.size(); i++)
          {
            ((FabricRow) fabrics.get(i)).titleView.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
            ((FabricRow) fabrics.get(i)).arrowView.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
          }
          // beim letzten Eintrag das dirty Flag auf false und das Bild auf "Add" setzen
          int idx = fabrics.size() - 1;
          {
            ((FabricRow) fabrics.get(idx)).dirty = false;
            // Only the last entry is reset here; the flags and icons of earlier entries stay until
            // refreshViews runs.
            Glide.with(activity.getContext()).load(R.drawable.plus_big).into(((FabricRow) fabrics.get(idx)).addButton);
          }
        }
      }
    }
    // Runs even when nothing was removed.
    refreshFabricButtons();
  }

  /**
   * Blendet die Such-Icons der Schnittmuster-Zeilen aus (true) bzw. ein (false)
   *
   * @param set boolean
   */
  public final void setPatternsVisible(boolean set)
  {
    ArrayList patterns = this.patternRows;
    if (patterns != null && patterns.size() > 0)
    {
      for (Iterator iterator = patterns.iterator(); iterator.hasNext(); )
      {
        SewingPatternRow row = (SewingPatternRow) iterator.next();
        // true hides the search icons and false shows them.
        row.searchIcon.setVisibility(set ? View.GONE : View.VISIBLE);
        row.searchIconWord.setVisibility(set ? View.GONE : View.VISIBLE);
      }
    }
  }

  /**
   * Wechsel der Anzeigesprache; übersetzt Stoffe und zusätzliche Tools neu
   *
   * @param language String
   */
  public final void setLanguage(String language)
  {
    try
    {
      this.language = language;
      ArrayList fabricsList = fabricEntries;
      if (fabricsList != null && fabricsList.size() > 0)
      {
        Iterator iter = fabricsList.iterator();
        // idx starts at 1, the same numbering rebuildRows uses for the "fab_N" keys.
        for (int idx = 1; iter.hasNext(); idx++)
        {
          FabricRow row = (FabricRow) iter.next();
          // The row's own fields are the fallback when no translation exists.
          String fabricType = localizeFabricType(row.fabricId, idx);
          if (!TextUtils.isEmpty(fabricType))
          {
            row.typeInput.setText(fabricType);
          }
          String fabricMaterial = localizeFabricMaterial(row.fabricKey, idx);
          if (!TextUtils.isEmpty(fabricMaterial))
          {
            row.materialInput.setText(fabricMaterial);
          }
        }
      }
      // Tools text is only translated again while the field is visible, and an empty translation
      // leaves the text unchanged.
      if (toolsAdditionalField.getVisibility() == View.VISIBLE)
      {
        String tools = localizeTools(this.toolsAdditionalText);
        if (!TextUtils.isEmpty(tools))
        {
          toolsAdditionalField.setText(tools);
        }
      }
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
  }

  /**
   * Aktualisiert Sichtbarkeit und Icons der Tabelle abhängig vom Modus und den Fakten
   */
  public final void refreshViews()
  {
    ArrayList fabricsList = fabricEntries;
    try
    {
      if (fabricsList != null && mode == 2 && fabricsList.size() == 0)
      { // im Bearbeiten-Modus ohne Stoffeinträge eine leere Stoffreihe anlegen
        boolean ok = false;
        // fabricsList is empty here, so allEntriesValid is always true and ok depends only on the
        // ProjectFragment having fabric items.
        if (activity instanceof ProjectFragment)
        {
          ProjectFragment parent = (ProjectFragment) activity;
          int total = (parent.fabricItems != null ? parent.fabricItems.size() : 0);
          ok = (total > 0 && allEntriesValid());
        }
        // The new entry goes into fabricEntries, the same list iterated below, so it gets its
        // button in the same pass.
        addBlankFabricEntry(ok);
      }
      else if (mode == 0 || mode == 1)
      { // in der Anzeige werden leere Stoffreihen entfernt
        removeEmptyFabricEntries();
      }
      // +/- Buttons der Stoffreihen
      if (fabricsList != null && fabricsList.size() > 0)
      {
        Iterator entryIter = fabricsList.iterator();
        while (entryIter.hasNext())
        {
          try
          {
            FabricRow row = (FabricRow) entryIter.next();
            if (mode == 2)
            { // im Bearbeiten Modus müssen nun +/- Felder angezeigt werden
              row.addButton.setVisibility(View.VISIBLE);
              row.addButtonWord.setVisibility(View.VISIBLE);
              ImageView image = row.addButton;
              // Only the last entry shows plus and has dirty false; every earlier entry shows
              // minus and has dirty true.
              if (entryIter.hasNext())
              {
                row.dirty = true; // nicht der letzte Eintrag
                Glide.with(activity.getContext()).load(R.drawable.minus_big).into(image);
              }
              else
              {
                row.dirty = false; // letzter Eintrag
                Glide.with(activity.getContext()).load(R.drawable.plus_big).into(image);
              }
            }
            else
            {
              row.addButton.setVisibility(View.GONE);
              row.addButtonWord.setVisibility(View.GONE);
            }
          } catch (Exception e)
          {
            AppResourceHolder.getInstance().logException(e);
          }
        }
      }
      try
      {
        // facts_size counts only when non-blank after trimming; any failure here hides the row.
        if (this.facts.containsKey("facts_size") && !TextUtils.isEmpty(((String) facts.get("facts_size")).trim()))
        {
          sizeRow.setVisibility(View.VISIBLE);
        }
        else
        {
          sizeRow.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        }
      } catch (Exception e)
      {
        AppResourceHolder.getInstance().logException(e);
        sizeRow.setVisibility(View.GONE);
      }
      Context ctx = activity.getContext();
      // facts_tools holds letters: "S" colors the sewing machine, "O" the overlock and "N" the
      // needle. A missing key greys out all three.
      Glide.with(ctx).load(this.facts.containsKey("facts_tools") && ((String) this.facts.get("facts_tools")).contains("S")
          ? R.drawable.sewing_machine_big
          : R.drawable.sewing_machine_big_grayed_out)
        .into(sewingMachineIcon);
      Glide.with(ctx).load(this.facts.containsKey("facts_tools") && ((String) this.facts.get("facts_tools")).contains("O")
          ? R.drawable.overlock_big
          : R.drawable.overlock_big_grayed_out)
        .into(overlockIcon);
      Glide.with(ctx).load(this.facts.containsKey("facts_tools") && ((String) this.facts.get("facts_tools")).contains("N")
          ? R.drawable.needle
          : R.drawable.needle_grayed_out)
        .into(needleIcon);
      // Flag, wenn Tools oder zusätzliche Tools gesetzt sind
      boolean hasFacts = false;
      // Any non-empty facts_tools counts, even one without S, O or N.
      if (this.facts.containsKey("facts_tools") && ((String) this.facts.get("facts_tools")).length() > 0)
      {
        hasFacts = true;
        sewingIcons.setVisibility(View.VISIBLE);
      }
      else
      {
        sewingIcons.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
      }
      // zusätzliche Tools im Freitext
      if (this.facts.containsKey("facts_tools_add") && !TextUtils.isEmpty((CharSequence) this.facts.get("facts_tools_add")))
      {
        hasFacts = true;
        toolsAdditionalField.setVisibility(View.VISIBLE);
      }
      else
      {
        toolsAdditionalField.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
      }
      // Tools-Zeile anzeigen, wenn Tools gesetzt sind oder im Bearbeiten-Modus
      if (hasFacts)
      {
        toolsRow.setVisibility(View.VISIBLE);
      }
      else
      {
        toolsRow.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
      }
      // Stoffreihen abhängig von ihrem Inhalt ein-/ausblenden
      for (Iterator iter = fabricsList.iterator(); iter.hasNext(); )
      {
        FabricRow row = (FabricRow) iter.next();
        // Outside edit mode, an entry without a type hides all three of its rows even if material
        // or size is set.
        if (mode != 2 && TextUtils.isEmpty(row.typeInput.getText().toString().trim()))
        { // ohne Stoffart wird die ganze Stoffreihe ausgeblendet
          row.materialRow.setVisibility(View.GONE);
          row.sizeRow.setVisibility(View.GONE);
          row.typeRow.setVisibility(View.GONE);
        }
        else
        {
          row.typeRow.setVisibility(View.VISIBLE);
          if (mode != 2 && TextUtils.isEmpty(row.materialInput.getText().toString().trim()))
          {
            row.materialRow.setVisibility(View.GONE);
          }
          else
          {
            row.materialRow.setVisibility(View.VISIBLE);
          }
          EditText weightInput = row.weightInput;
          EditText sizeInput = row.sizeInput;
          // The size row is hidden only when both size and weight are blank.
          if (mode != 2 && TextUtils.isEmpty(sizeInput.getText().toString().trim())
            && TextUtils.isEmpty(weightInput.getText().toString().trim()))
          {
            row.sizeRow.setVisibility(View.GONE);
          }
          else
          {
            row.sizeRow.setVisibility(View.VISIBLE);
            if (mode != 2 && TextUtils.isEmpty(sizeInput.getText().toString().trim()))
            {
              sizeInput.setVisibility(View.GONE);
            }
            else
            {
              sizeInput.setVisibility(View.VISIBLE);
            }
            if (mode != 2 && TextUtils.isEmpty(weightInput.getText().toString().trim()))
            {
              weightInput.setVisibility(View.GONE);
            }
            else
            {
              weightInput.setVisibility(View.VISIBLE);
            }
          }
        }
        row.updateNumberVisibility();
      }
      // Schnittmuster-Zeilen aktualisieren
      ArrayList list = patternRows;
      for (Iterator iter = list.iterator(); iter.hasNext(); )
      {
        SewingPatternRow patternRow = (SewingPatternRow) iter.next();
        patternRow.updateNumberVisibility();
      }
      try
      {
        // Rating (wenn es mehr als 1 Schnittmuster gibt, wird die Zeile nicht angezeigt)
        if (patterns != null && patterns.size() != 0)
        {
          int rating = 0; // Bewertung 0..5
          if (this.facts.containsKey("facts_rating"))
          {
            // A non-numeric rating throws; the exception is logged, the row and stars are left
            // unchanged, and the level block below still runs.
            rating = Integer.valueOf((String) this.facts.get("facts_rating"));
          }
          // The row is hidden when there is more than one pattern, or when the rating is 0 outside
          // edit mode.
          ratingRow.setVisibility(patterns.size() > 1 || (rating == 0 && mode != 2) ? View.GONE : View.VISIBLE);
          for (int starId = 0; starId < ratingStars.length; starId++)
          {
            // Star i is on when i < rating, so rating 3 lights stars 0, 1 and 2. Values above 5
            // light all five.
            if (starId <= rating - 1)
            {
              Glide.with(activity.getContext()).load(R.drawable.star_on).into(ratingStars[starId]);
            }
            else
            {
              Glide.with(activity.getContext()).load(R.drawable.star_off).into(ratingStars[starId]);
            }
          }
        }
        else
        {
          ratingRow.setVisibility(View.GONE);
        }
      } catch (Exception e)
      {
        AppResourceHolder.getInstance().logException(e);
      }
      try
      {
        // Level (Schwierigkeitsgrad)
        int diff = 0;
        if (this.facts.containsKey("facts_diff"))
        {
          // A non-numeric level throws the same way and leaves the level row and stars unchanged.
          diff = Integer.valueOf((String) this.facts.get("facts_diff"));
        }
        // In edit mode the row is shown even at level 0.
        this.levelRow.setVisibility(diff == 0 && mode != 2 ? View.GONE : View.VISIBLE);
        for (int levId = 0; levId < levelStars.length; levId++)
        {
          if (levId <= diff - 1)
          {
            Glide.with(activity.getContext()).load(R.drawable.button_big).into(levelStars[levId]);
          }
          else
          {
            Glide.with(activity.getContext()).load(R.drawable.button_big_grayed_out).into(levelStars[levId]);
          }
        }
      } catch (Exception e)
      {
        AppResourceHolder.getInstance().logException(e);
      }
      this.updateLayout();
    } catch (Exception e)
    {
      AppResourceHolder.getInstance().logException(e);
    }
  }

  /**
   * Fügt eine leere Stoffreihe hinzu
   *
   * @param canBeExplicated boolean
   */
  public final void addBlankFabricEntry(boolean canBeExplicated)
  {
    // With every field null, nothing is filled in and no translation is looked up; canBeExplicated
    // is passed on as isNew.
    addFabricEntry(null, null, null, null, null, null, null, null, canBeExplicated, null, null);
  }

  /**
   * Blendet die Beschreibungs-Überschrift ein oder aus
   *
   * @param visible boolean
   */
  public final void setDescriptionVisible(boolean visible)
  {
    int vis = (visible ? View.VISIBLE : View.GONE);
    descriptionHeaderRow.setVisibility(vis);
  }

  /**
   * Setzt den Modus der Facts Tabelle
   *
   * @param mode int
   */
  public final void setMode(int mode)
  {
    // Only stores the mode; the table reflects it once refreshViews or updateFacts runs.
    this.mode = mode;
  }
}
