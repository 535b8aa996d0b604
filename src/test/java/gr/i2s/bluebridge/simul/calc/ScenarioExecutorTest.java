package gr.i2s.bluebridge.simul.calc;

import static org.junit.Assert.assertEquals;

import gr.i2s.bluebridge.simul.model.Fcr;
import gr.i2s.bluebridge.simul.model.Mortality;
import gr.i2s.bluebridge.simul.model.Scenario;
import gr.i2s.bluebridge.simul.model.Sfr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ScenarioExecutorTest
{
  /**
   * 1000 fish of 100 g at 20 degrees all year. SFR 2 % and FCR 1 under 101 g, SFR 1 % and FCR 2
   * from 101 g; mortality 0.1 % a day, which truncates to 1 dead on the first day and none after.
   */
  private static Scenario scenario(String start, String target) throws Exception
  {
    // The pattern carries hours so that one test can start mid-afternoon.
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    Scenario scenario = new Scenario();
    scenario.setStartDate(format.parse(start));
    scenario.setTargetDate(format.parse(target));
    scenario.setWeight(100);
    scenario.setFishNo(1000);
    Integer[] temperatures = new Integer[24];
    Arrays.fill(temperatures, 20);
    scenario.setModelTemperature(temperatures);
    scenario.setSfrs(new ArrayList<Sfr>(Arrays.asList(new Sfr(20, 0, 2.0), new Sfr(20, 101, 1.0))));
    scenario.setFcrs(new ArrayList<Fcr>(Arrays.asList(new Fcr(20, 0, 1.0), new Fcr(20, 101, 2.0))));
    scenario.setMortalities(new ArrayList<Mortality>(Arrays.asList(new Mortality(20, 0, 0.1))));
    return scenario;
  }

  private static Scenario run(Scenario scenario)
  {
    new ScenarioExecutor(scenario).run();
    return scenario;
  }

  @Test
  public void finalResultsMatchHandComputation() throws Exception
  {
    // Day 1: 1 dead, 999 fish eat 100 * 999 * 0.02 = 1998 g and grow 2 g to 102 g, the heavier band.
    // Day 2: 102 * 999 * 0.01 = 1018.98 g, growth 1.02 / 2. Day 3: 102.51 * 999 * 0.01 = 1024.0749 g.
    Scenario scenario = run(scenario("2026-01-31 00:00", "2026-02-02 00:00"));
    // This is grams of food over the three days, from 31 January to 2 February inclusive.
    final double food = 1998 + 1018.98 + 1024.0749;
    // The final biomass is 999 fish at 102.51 + 1024.0749 / 999 / 2 = 103.02255 g, less the
    // starting 1000 at 100 g.
    final double gain = 103.02255 * 999 - 100000;
    assertEquals(103.02255, scenario.getResultsWeight(), 1e-9);
    assertEquals(food / gain, scenario.getResultsEconFCR(), 1e-9);
    // The biological FCR divides by the gain less 100 g, the one 100 g fish lost on day 1.
    assertEquals(food / (gain - 100), scenario.getResultsBiolFCR(), 1e-9);
    assertEquals(0.1, scenario.getResultsMortality(), 1e-9);
  }

  @Test
  public void graphDataHoldsDailyWeightPositiveFcrsAndMonthlyFood() throws Exception
  {
    String[] series = run(scenario("2026-01-31 00:00", "2026-02-02 00:00")).getResultsGraphData().split("gri2sbbridge");
    // Each day shows the weight before that day's growth, so the final 103.02 g never appears.
    assertEquals("{c:[{v: '31/01/26'}, {v: 100.00}]},{c:[{v: '01/02/26'}, {v: 102.00}]},{c:[{v: '02/02/26'}, {v: 102.51}]},",
          series[0]);
    // The first day's biomass fell, so its FCRs are 0 and it is left out.
    assertEquals("{c:[{v: '01/02/26'}, {v: 1.68}, {v: 1.59}]},{c:[{v: '02/02/26'}, {v: 1.75}, {v: 1.68}]},", series[1]);
    // Food is in kg by month, written without zero padding: 1998 g in January, 1018.98 + 1024.0749
    // g in February.
    assertEquals("{c:[{v: '1-2026'}, {v: 2.00}]},{c:[{v: '2-2026'}, {v: 2.04}]},", series[2]);
  }

  @Test
  public void ratesFollowHalfMonthTemperatureAndWeightFromMixedBands() throws Exception
  {
    Scenario scenario = scenario("2026-01-15 00:00", "2026-01-16 00:00");
    // Index 0 covers 1 to 15 January, so the 15th runs at 18 degrees and the 16th at 20.
    scenario.getModelTemperature()[0] = 18;
    // The bands are unordered and mixed. At exactly 100 g and 18 degrees, the 100 g band must win
    // over the 0 g one.
    scenario.setSfrs(Arrays.asList(new Sfr(20, 101, 1.0), new Sfr(18, 100, 1.0), new Sfr(20, 0, 2.0), new Sfr(18, 0, 9.0)));
    scenario.setFcrs(Arrays.asList(new Fcr(20, 101, 2.0), new Fcr(18, 0, 1.0), new Fcr(20, 0, 1.0)));
    // A 0 mortality at 18 degrees keeps all 1000 fish on the 15th.
    scenario.setMortalities(Arrays.asList(new Mortality(20, 0, 0.1), new Mortality(18, 0, 0)));
    run(scenario);
    // The 15th at 18 degrees from 100 g: 1 g food a fish, 1 g growth. The 16th at 20 degrees from
    // 101 g: 1 dead, 1.01 g food a fish at FCR 2.
    assertEquals(101 + 1.01 / 2, scenario.getResultsWeight(), 1e-9);
    assertEquals(0.1, scenario.getResultsMortality(), 1e-9);
  }

  @Test
  public void afternoonDatesRunAsTheirWholeDays() throws Exception
  {
    Scenario midnight = run(scenario("2026-01-31 00:00", "2026-02-02 00:00"));
    // These are the same days at 15:30, and the results must match exactly.
    Scenario afternoon = run(scenario("2026-01-31 15:30", "2026-02-02 15:30"));
    assertEquals(midnight.getResultsWeight(), afternoon.getResultsWeight(), 0);
    assertEquals(midnight.getResultsGraphData(), afternoon.getResultsGraphData());
  }

  @Test
  public void targetBeforeStartSimulatesNothing() throws Exception
  {
    Scenario scenario = run(scenario("2026-02-02 00:00", "2026-02-01 00:00"));
    assertEquals(100, scenario.getResultsWeight(), 0);
    assertEquals(0, scenario.getResultsEconFCR(), 0);
    assertEquals(0, scenario.getResultsBiolFCR(), 0);
    assertEquals(0, scenario.getResultsMortality(), 0);
    // The three empty series are still joined by two separators.
    assertEquals("gri2sbbridgegri2sbbridge", scenario.getResultsGraphData());
  }
}
