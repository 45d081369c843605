/*
 * Holds one task shown to the user. Its title, description and icon are fixed at construction. The
 * task type, a string payload and a key/value map can be changed afterwards, and the map is
 * created on first use. Whether the description is shown is computed once, from the constructor
 * argument.
 */
package no.evromex.fmdm.models;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;

import no.talrimex.mobilkontroll.samsung.task.Tasks;

public class UserTask
{

  private final String title;
  private final String description;
  private final Drawable icon;
  private final boolean descriptionVisible;
  private Tasks.TaskType taskType;
  private HashMap<String, Object> dataMap;
  private String data;
  public UserTask(String title, String description, Drawable icon)
  {
    this.title = title;
    this.description = description;
    this.icon = icon;
    // TextUtils.isEmpty treats both null and "" as empty, so either one hides the description. The
    // flag cannot change later because description is final.
    descriptionVisible = !TextUtils.isEmpty(description);
  }

  public String getData()
  {
    return data;
  }

  public void setData(String data)
  {
    this.data = data;
  }

  public HashMap<String, Object> getDataMap()
  {
    return dataMap;
  }

  public void setDataMap(HashMap<String, Object> dataMap)
  {
    this.dataMap = dataMap;
  }

  /**
   * Creates the map on the first add, so callers need not call setDataMap first. After
   * setDataMap(null), the next add starts an empty map.
   */
  public void addToDataMap(String key, Object value)
  {
    if (dataMap == null)
    {
      dataMap = new HashMap<String, Object>();
    }

    dataMap.put(key, value);
  }

  public void setTaskType(Tasks.TaskType taskType)
  {
    this.taskType = taskType;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDescription()
  {
    return description;
  }

  public boolean isDecriptionVisible()
  {
    return descriptionVisible;
  }

  public Tasks.TaskType getTaskType()
  {
    return taskType;
  }

  public Drawable getIcon()
  {
    return icon;
  }

  public Object getFromDataMap(String key)
  {
    // Returns null when there is no map, when the key is absent, and when the key maps to null, so
    // callers cannot tell these three cases apart.
    return (dataMap != null && dataMap.containsKey(key)) ? dataMap.get(key) : null;
  }

}
