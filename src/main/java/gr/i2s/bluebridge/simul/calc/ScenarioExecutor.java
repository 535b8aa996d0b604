/*
 * Simulates a stock's daily mean weight, deaths and feed over a date range, then stores summary
 * figures and chart text on the Scenario it was built with. run() calls beforeRun, doRun and
 * afterRun in that order. beforeRun turns the scenario's rate rows into per-temperature
 * weight-band maps and maps each day's midnight millis to a half-month temperature. doRun reads
 * only those fields, so it cannot run first. It walks the days, queues one Daily per day, then
 * folds the queue into FCR, mortality and three chart strings.
 */
package gr.i2s.bluebridge.simul.calc;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Ordering;
import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Longs;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import gr.i2s.bluebridge.simul.model.Fcr;
import gr.i2s.bluebridge.simul.model.Mortality;
import gr.i2s.bluebridge.simul.model.Scenario;
import gr.i2s.bluebridge.simul.model.Sfr;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;

/**
 * Runs one growth scenario day by day from start date to target date inclusive, then writes
 * weight, FCR, mortality and chart data back into the scenario. beforeRun() fills the lookup tables
 * from the scenario's bands and half-month temperatures, with an entry for each day of the run.
 */
public class ScenarioExecutor
{
  private static final Log logger = LogFactoryUtil.getLog(ScenarioExecutor.class);
  /**
   * Used only for trace and debug output of dates, including Daily.toString.
   */
  private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-Hms-S");

  /**
   * Sorts by temperature ascending and, within one temperature, by fromWeight descending, which
   * fillRates relies on to build bands from the heaviest down; the SFR and mortality orderings
   * below follow the same rule.
   */
  Ordering<Fcr> fcrByTempWeight = new Ordering<Fcr>()
  {
    @Override
    public int compare(Fcr l, Fcr r)
    {
      int toRet = Longs.compare(l.getTemperature(), r.getTemperature());
      if (toRet == 0)
      {
        toRet = -1 * Doubles.compare(l.getFromWeight(), r.getFromWeight());
      }
      return toRet;
    }
  };

  Ordering<Sfr> sfrByTempWeight = new Ordering<Sfr>()
  {
    @Override
    public int compare(Sfr l, Sfr r)
    {
      int toRet = Longs.compare(l.getTemperature(), r.getTemperature());
      if (toRet == 0)
      {
        toRet = -1 * Doubles.compare(l.getFromWeight(), r.getFromWeight());
      }
      return toRet;
    }
  };

  Ordering<Mortality> mortalityByTempWeight = new Ordering<Mortality>()
  {
    @Override
    public int compare(Mortality l, Mortality r)
    {
      int toRet = Longs.compare(l.getTemperature(), r.getTemperature());
      if (toRet == 0)
      {
        toRet = -1 * Doubles.compare(l.getFromWeight(), r.getFromWeight());
      }
      return toRet;
    }
  };


  private final Scenario mScenario;
  /**
   * Keyed by temperature; each map gives the rate, as the entered value over 100, for the weight
   * band that contains a given mean weight.
   */
  private final Map<Integer, RangeMap<Double, Double>> fcrTable;
  private final Map<Integer, RangeMap<Double, Double>> sfrTable;
  private final Map<Integer, RangeMap<Double, Double>> mortalityTable;
  /**
   * Maps midnight of each simulated day, in millis, to that day's model temperature; doRun looks
   * days up with the same truncated key, so keys must stay at midnight.
   */
  private final Map<Long, Integer> temperatureTable;
  /**
   * Two entries per month, from January's first half to December's second half.
   */
  private final Integer[] modelTemperature;
  /**
   * One Daily per simulated day in date order; entries are distinct objects because doRun copies
   * the current day before advancing.
   */
  private final Queue<Daily> dailyResults;

  /**
   * One day's state; mab is the mean weight used for that day's rates, before that day's growth is
   * added.
   */
  class Daily
  {
    public Calendar date = Calendar.getInstance();
    public Integer temperature;
    public Double mab;
    public Integer fishcount;
    public Integer dead;
    public Double deadBM;
    public Double food;
    public Double growth;
    public Double fcr;
    public Double sfr;
    public Double fcrBiol;
    public Double fcrEcon;

    /**
     * Deep copy that starts the next day from the previous one; every boxed field is unboxed, so a
     * null field throws NullPointerException, and doRun therefore sets all of them before copying.
     */
    public Daily(Daily daily)
    {
      this();
      this.date.setTime(new Date(daily.date.getTimeInMillis()));
      this.temperature = new Integer(daily.temperature.intValue());
      this.mab = new Double(daily.mab.doubleValue());
      this.fishcount = new Integer(daily.fishcount.intValue());
      this.dead = new Integer(daily.dead.intValue());
      this.deadBM = new Double(daily.deadBM.doubleValue());
      this.food = new Double(daily.food.doubleValue());
      this.growth = new Double(daily.growth.doubleValue());
      this.fcr = new Double(daily.fcr.doubleValue());
      this.sfr = new Double(daily.sfr.doubleValue());
      this.fcrBiol = new Double(daily.fcrBiol.doubleValue());
      this.fcrEcon = new Double(daily.fcrEcon.doubleValue());
    }

    public Daily()
    {
    }

    @Override
    public String toString()
    {
      return MoreObjects.toStringHelper(this)
            .add("date", FULL_DATE_FORMAT.format(date.getTime()))
            .add("temperature", temperature)
            .add("mab", mab)
            .add("fishcount", fishcount)
            .add("dead", dead)
            .add("deadBM", deadBM)
            .add("food", food)
            .add("growth", growth)
            .add("fcr", fcr)
            .add("sfr", sfr)
            .add("fcrBiol", fcrBiol)
            .add("fcrEcon", fcrEcon)
            .toString();
    }
  }

  public ScenarioExecutor(Scenario scenario)
  {
    this.mScenario = scenario;
    this.fcrTable = new HashMap<Integer, RangeMap<Double, Double>>();
    this.sfrTable = new HashMap<Integer, RangeMap<Double, Double>>();
    this.mortalityTable = new HashMap<Integer, RangeMap<Double, Double>>();
    this.temperatureTable = new HashMap<Long, Integer>();
    this.modelTemperature = new Integer[24];
    this.dailyResults = new LinkedList<Daily>();
  }

  public void run()
  {
    beforeRun();
    doRun();
    afterRun();
  }

  private void beforeRun()
  {
    // Rows are sorted before each table is built because fillRates needs the heaviest band of each
    // temperature to come first.
    fillRates(fcrTable, fcrByTempWeight.sortedCopy(mScenario.getFcrs()), Fcr::getTemperature, Fcr::getFromWeight, Fcr::getValue);
    fillRates(sfrTable, sfrByTempWeight.sortedCopy(mScenario.getSfrs()), Sfr::getTemperature, Sfr::getFromWeight, Sfr::getValue);
    fillRates(mortalityTable, mortalityByTempWeight.sortedCopy(mScenario.getMortalities()), Mortality::getTemperature, Mortality::getFromWeight, Mortality::getValue);
    // Copies exactly 24 values; a shorter source array makes arraycopy throw
    // IndexOutOfBoundsException.
    System.arraycopy(mScenario.getModelTemperature(), 0, modelTemperature, 0, modelTemperature.length);

    final Calendar day = Calendar.getInstance();
    day.setTime(mScenario.getStartDate());
    // Truncating to midnight makes the keys match the truncated dates doRun uses.
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    // The target date is compared untruncated, so a target with a time of day still includes its
    // own day.
    for (; !day.getTime().after(mScenario.getTargetDate()); day.add(Calendar.DATE, 1))
    {
      // Index is twice the zero-based month plus one after the 15th: 20 March gives 2*2+1 = 5, 15
      // March gives 4.
      temperatureTable.put(day.getTimeInMillis(), modelTemperature[2 * day.get(Calendar.MONTH) + (day.get(Calendar.DAY_OF_MONTH) > 15 ? 1 : 0)]);
    }
  }

  /**
   * Rows come sorted by temperature, heaviest band first: the first band of a temperature covers its
   * weight and up, each next one its weight up to the band before it. Rates are stored as fractions.
   */
  private static <T> void fillRates(Map<Integer, RangeMap<Double, Double>> table, List<T> sortedRows,
        ToLongFunction<T> temperature, ToDoubleFunction<T> fromWeight, ToDoubleFunction<T> value)
  {
    for (T row : sortedRows)
    {
      RangeMap<Double, Double> bands = table.computeIfAbsent((int) temperature.applyAsLong(row), t -> TreeRangeMap.create());
      double from = fromWeight.applyAsDouble(row);
      // For rows at one temperature with fromWeight 200, 50 and 0, the bands become [200,∞),
      // [50,200) and [0,50); a weight below the lightest band finds no entry. A value of 1.5 is
      // stored as 0.015.
      bands.put(bands.asMapOfRanges().isEmpty() ? Range.atLeast(from) : Range.closedOpen(from, bands.span().lowerEndpoint()),
            value.applyAsDouble(row) / 100);
    }
  }

  private void afterRun()
  {
  }

  @Override
  public String toString()
  {
    // Wrapping the array and the queue in an Object[] lets deepToString print their elements.
    return MoreObjects.toStringHelper(this)
          .add("logger", logger)
          .add("mScenario", mScenario)
          .add("fcrTable", fcrTable)
          .add("sfrTable", sfrTable)
          .add("mortalityTable", mortalityTable)
          .add("temperatureTable", temperatureTable)
          .add("modelTemperature", Arrays.deepToString(new Object[]{modelTemperature}))
          .add("dailyResults", Arrays.deepToString(new Object[]{dailyResults}))
          .toString();
  }

  private void doRun()
  {
    // Start time for the duration logged at the end.
    final long start = System.currentTimeMillis();

    final Calendar startDate = Calendar.getInstance();
    startDate.setTime(mScenario.getStartDate());
    startDate.set(Calendar.HOUR_OF_DAY, 0);
    startDate.set(Calendar.MINUTE, 0);
    startDate.set(Calendar.SECOND, 0);
    startDate.set(Calendar.MILLISECOND, 0);

    final Calendar endDate = Calendar.getInstance();
    endDate.setTime(mScenario.getTargetDate());
    endDate.set(Calendar.HOUR_OF_DAY, 0);
    endDate.set(Calendar.MINUTE, 0);
    endDate.set(Calendar.SECOND, 0);
    endDate.set(Calendar.MILLISECOND, 0);

    // Starting biomass, the baseline for both FCR figures.
    final double startBM = mScenario.getWeight() * mScenario.getFishNo();

    double totalFood = 0;
    double totalDeadBM = 0;
    int totalDead = 0;

    if (logger.isTraceEnabled())
    {
      logger.trace(String.format("temperatureTable %s", temperatureTable));
    }
    if (logger.isTraceEnabled())
    {
      logger.trace(String.format("sfrTable %s", sfrTable));
    }
    if (logger.isTraceEnabled())
    {
      logger.trace(String.format("fcrTable %s", fcrTable));
    }

    // Only mab and fishcount carry into the first day; the date and the per-day values are set
    // inside the loop.
    Daily curDay = new Daily();
    curDay.mab = mScenario.getWeight();
    curDay.fishcount = mScenario.getFishNo();

    // curDate is startDate itself, advanced in place one day per pass until it passes endDate.
    for (Calendar curDate = startDate; !curDate.after(endDate); curDate.add(Calendar.DATE, 1))
    {
      if (logger.isTraceEnabled())
      {
        logger.trace(String.format("on day [%s] as millis [%s]", FULL_DATE_FORMAT.format(curDate.getTime()), curDate.getTimeInMillis()));
      }
      curDay.date.setTimeInMillis(curDate.getTimeInMillis());
      curDay.dead = 0;
      curDay.food = 0d;
      curDay.growth = 0d;

      // A day missing from the table, or a temperature or weight with no band, yields null, and
      // the unboxing below then throws NullPointerException.
      Integer temperature = temperatureTable.get(curDay.date.getTimeInMillis());
      if (logger.isTraceEnabled())
      {
        logger.trace(String.format("temperature %s", temperature));
      }
      if (logger.isTraceEnabled())
      {
        logger.trace(String.format("sfr temperature [%s] selection %s", temperature, sfrTable.get(temperature)));
      }

      curDay.temperature = temperature;

      Double sfr = sfrTable.get(temperature).get(curDay.mab);
      if (logger.isTraceEnabled())
      {
        logger.trace(String.format("sfr on mab [%s] selection %s", curDay.mab, sfr));
      }
      if (logger.isTraceEnabled())
      {
        logger.trace(String.format("fcr temperature [%s] selection %s", temperature, fcrTable.get(temperature)));
      }

      // Rates come back as fractions, so multiplying by 100 restores the entered value for the
      // stored fields.
      curDay.sfr = sfr * 100;

      Double fcr = fcrTable.get(temperature).get(curDay.mab);
      if (logger.isTraceEnabled())
      {
        logger.trace(String.format("fcr on mab [%s] selection %s", curDay.mab, fcr));
      }

      curDay.fcr = fcr * 100;
      // The cast truncates: a rate of 0.0005 over 2,999 fish gives 1.4995, so 1 dies. Deaths come
      // off before feeding, so food covers survivors only.
      curDay.dead = (int) (mortalityTable.get(temperature).get(curDay.mab) * curDay.fishcount);
      curDay.deadBM = curDay.dead * curDay.mab;

      totalDead += curDay.dead;
      totalDeadBM += curDay.deadBM;
      curDay.fishcount -= curDay.dead;

      // Food for the survivors at the day's weight: a mean of 100, 1,000 fish and a fraction of
      // 0.015 give 1,500.
      curDay.food = curDay.mab * curDay.fishcount * sfr;
      totalFood += curDay.food;

      double foodPerFish = curDay.food / curDay.fishcount;
      // fcr*100 is the entered FCR, so 1.5 of food per fish with an entered FCR of 1.8 gives
      // growth of about 0.83; a zero FCR gives no growth.
      curDay.growth = fcr > 0 ? foodPerFish / (fcr * 100) : 0;

      if (logger.isTraceEnabled())
      {
        logger.trace(String.format("adding daily [%s]", curDay));
      }
      // Biomass gain so far at today's pre-growth weight. Economic FCR divides cumulative food by
      // this gain; biological FCR divides it by the gain minus the biomass of all fish dead so
      // far. Each is 0 while its gain is not positive.
      Double dBM = curDay.mab * curDay.fishcount - startBM;
      curDay.fcrEcon = dBM > 0 ? totalFood / dBM : 0;
      dBM = dBM - totalDeadBM;
      curDay.fcrBiol = dBM > 0 ? totalFood / dBM : 0;

      // The queued object is final for its day; the copy becomes the next day's state, with this
      // day's growth added to its weight.
      dailyResults.add(curDay);
      Daily prevDay = curDay;
      curDay = new Daily(prevDay);
      curDay.mab += prevDay.growth;
      if (logger.isTraceEnabled())
      {
        logger.trace(String.format("prevDay [%s] curDay [%s]", prevDay, curDay));
      }
      prevDay = null;
    }
    if (logger.isDebugEnabled())
    {
      logger.debug(String.format("final day [%s]", curDay));
    }
    if (logger.isTraceEnabled())
    {
      logger.trace(String.format("detailed daily results [%s]", dailyResults));
    }

    // After the loop curDay is the day after the target, so its mab already includes the target
    // day's growth.
    double finalBM = curDay.mab * curDay.fishcount;
    mScenario.setResultsWeight(curDay.mab);

    Double dBMEcon = finalBM - startBM;
    mScenario.setResultsEconFCR(dBMEcon > 0 ? totalFood / dBMEcon : 0);
    Double dBMBiol = dBMEcon - totalDeadBM;
    mScenario.setResultsBiolFCR(dBMBiol > 0 ? totalFood / dBMBiol : 0);

    // Percent of the starting count: 30 dead of 1,000 gives 3.0.
    mScenario.setResultsMortality(100.0 * ((double) totalDead / mScenario.getFishNo()));

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");

    String tableWeight = new String();
    String tableFCR = new String();
    String tableFood = new String();

    // Every record ends in a comma, so each table string ends with one.
    final String recordWeight = "{c:[{v: '%s'}, {v: %.2f}]},";
    final String recordFCR = "{c:[{v: '%s'}, {v: %.2f}, {v: %.2f}]},";
    final String recordFood = "{c:[{v: '%s-%s'}, {v: %.2f}]},";

    int foodMonth = -1;
    int foodYear = -1;
    double foodCons = 0;
    // Weight rows are written for every day and FCR rows only once biological FCR is positive.
    // Food is summed per calendar month and written out when the month or year changes.
    for (Daily daily : dailyResults)
    {
      final String day = dateFormat.format(daily.date.getTime());

      tableWeight += String.format(recordWeight, day, daily.mab);
      if (daily.fcrBiol > 0)
      {
        tableFCR += String.format(recordFCR, day, daily.fcrBiol, daily.fcrEcon);
      }
      if (foodMonth != daily.date.get(Calendar.MONTH) || foodYear != daily.date.get(Calendar.YEAR))
      {
        if (foodCons > 0)
        {
          // Month is shifted to one-based from Calendar's zero-based MONTH and food is divided by
          // 1000; a month with no food adds no row.
          tableFood += String.format(recordFood, foodMonth + 1, foodYear, foodCons / 1000);
        }
        foodCons = 0;
        foodMonth = daily.date.get(Calendar.MONTH);
        foodYear = daily.date.get(Calendar.YEAR);
      }
      foodCons += daily.food;
    }
    // Flushes the last month, which no later change of month triggers.
    if (foodCons > 0)
    {
      tableFood += String.format(recordFood, foodMonth + 1, foodYear, foodCons / 1000);
    }
    // The three tables are joined with a fixed separator literal, so whatever reads this must
    // split on the same string.
    mScenario.setResultsGraphData(tableWeight + "gri2sbbridge" + tableFCR + "gri2sbbridge" + tableFood);

    // Covers doRun only, from before the date setup to after the chart strings are stored.
    final long duration = System.currentTimeMillis() - start;
    if (logger.isDebugEnabled()) { logger.debug(String.format("actual run took [%s] ms", duration));}
    if (logger.isDebugEnabled()) { logger.debug(String.format("results [%s]", mScenario));}
  }
}
