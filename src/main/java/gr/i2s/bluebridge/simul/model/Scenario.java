/*
 * Holds the inputs and outputs of one growth run as a mutable bean: a caller sets the dates, the
 * stock and the band lists, passes the object to ScenarioExecutor, and then reads the results
 * fields from the same instance. Nothing is checked or copied. The getters return the stored array
 * and lists themselves, so changes made through them reach the scenario.
 */
package gr.i2s.bluebridge.simul.model;

import com.google.common.base.MoreObjects;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One growth scenario: the fish stocked, the model's tables, and the results that ScenarioExecutor
 * writes back. modelTemperature holds 24 whole-degree temperatures by half month: index 0 is 1 to 15
 * January, 1 is 16 to 31 January, ..., 23 is 16 to 31 December.
 */
public class Scenario
{
  private Date startDate;
  private Date targetDate;
  /**
   * Starting weight of one fish in grams, on the same scale as the bands' fromWeight thresholds.
   */
  private double weight;
  private int fishNo;
  /**
   * Stored as given, with no length check; each value is meant to match the long temperature of
   * some band in the three lists below.
   */
  private Integer[] modelTemperature;
  /**
   * Several bands may share a temperature, each starting at its own fromWeight; the lists may be
   * in any order.
   */
  private List<Fcr> fcrs;
  private List<Sfr> sfrs;
  private List<Mortality> mortalities;
  /**
   * All results fields stay at their defaults, zero or null, until a run sets them.
   */
  private double resultsWeight;
  private double resultsEconFCR;
  private double resultsBiolFCR;
  private double resultsMortality;
  /**
   * Holds three series joined by a separator token, which ScenarioExample splits into weight by
   * day, FCR by day and food by month.
   */
  private String resultsGraphData;

  public Scenario()
  {
  }

  public Date getStartDate()
  {
    return startDate;
  }

  public void setStartDate(Date startDate)
  {
    this.startDate = startDate;
  }

  public Date getTargetDate()
  {
    return targetDate;
  }

  public void setTargetDate(Date targetDate)
  {
    this.targetDate = targetDate;
  }

  public double getWeight()
  {
    return weight;
  }

  public void setWeight(double weight)
  {
    this.weight = weight;
  }

  public int getFishNo()
  {
    return fishNo;
  }

  public void setFishNo(int fishNo)
  {
    this.fishNo = fishNo;
  }

  /**
   * Returns the live array, so writing to an index changes this scenario, as ScenarioExecutorTest
   * does for index 0.
   */
  public Integer[] getModelTemperature()
  {
    return modelTemperature;
  }

  public void setModelTemperature(Integer[] modelTemperature)
  {
    this.modelTemperature = modelTemperature;
  }

  public List<Fcr> getFcrs()
  {
    return fcrs;
  }

  public void setFcrs(List<Fcr> fcrs)
  {
    this.fcrs = fcrs;
  }

  public List<Sfr> getSfrs()
  {
    return sfrs;
  }

  public void setSfrs(List<Sfr> sfrs)
  {
    this.sfrs = sfrs;
  }

  public List<Mortality> getMortalities()
  {
    return mortalities;
  }

  public void setMortalities(List<Mortality> mortalities)
  {
    this.mortalities = mortalities;
  }

  public double getResultsWeight()
  {
    return resultsWeight;
  }

  public void setResultsWeight(double resultsWeight)
  {
    this.resultsWeight = resultsWeight;
  }

  public double getResultsEconFCR()
  {
    return resultsEconFCR;
  }

  public void setResultsEconFCR(double resultsEconFCR)
  {
    this.resultsEconFCR = resultsEconFCR;
  }

  public double getResultsBiolFCR()
  {
    return resultsBiolFCR;
  }

  public void setResultsBiolFCR(double resultsBiolFCR)
  {
    this.resultsBiolFCR = resultsBiolFCR;
  }

  public double getResultsMortality()
  {
    return resultsMortality;
  }

  public void setResultsMortality(double resultsMortality)
  {
    this.resultsMortality = resultsMortality;
  }

  public String getResultsGraphData()
  {
    return resultsGraphData;
  }

  public void setResultsGraphData(String resultsGraphData)
  {
    this.resultsGraphData = resultsGraphData;
  }

  /**
   * Arrays.toString is needed because an array's own toString shows only its type and hash; the
   * band classes do not override toString, so list elements print as class name and hash.
   */
  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper(this)
          .add("startDate", startDate)
          .add("targetDate", targetDate)
          .add("weight", weight)
          .add("fishNo", fishNo)
          .add("modelTemperature", Arrays.toString(modelTemperature))
          .add("fcrs", fcrs)
          .add("sfrs", sfrs)
          .add("mortalities", mortalities)
          .add("resultsWeight", resultsWeight)
          .add("resultsEconFCR", resultsEconFCR)
          .add("resultsBiolFCR", resultsBiolFCR)
          .add("resultsMortality", resultsMortality)
          .add("resultsGraphData", resultsGraphData)
          .toString();
  }
}
