// Stand-in for the quote server that answers the charts' requests (the real server can't be had).
// It reads one stock's daily bars (stubs/quote/daily.csv: date, open, high, low, close, volume,
// adjust factor) and one day's minute prices (stubs/quote/minute.csv) and computes each answer
// from the request:
// - 7101 K-line: x = yyyymmdd (series 1), open/high/low/close (7, 8, 9, 11), MA5 and MA10 (12, 13)
//   as indicator, ex-rights marks (36865); adjust type 10 scales prices by factor / last factor.
// - 7001/7002 intraday (intraday rids): x = yyyymmddHHMM, price (11), average price (12), 242
//   points a day.
// - 7003 VOL and 7102: volume (11); 7005 MA: moving averages of N1 and N2 closes (11, 12);
//   7006 MACD: DIF = EMA(SHORT) - EMA(LONG) (11), DEA = EMA(MID) of DIF (12); over the daily bars,
//   or the minutes for intraday rids.
// The first answer holds the newest "klinecount" bars (60 when not asked); a history request the
// given count of bars before the given x value; history is complete at the file's first bar.
package com.evtanix.quote;

import com.evtanix.android.component.curve.AppConfig;
import com.evtanix.android.component.curve.CurveCtrlData;
import com.evtanix.android.component.curve.CurveData;
import com.evtanix.android.component.curve.CurveDataInfo;
import com.evtanix.android.component.curve.CurveEventDispatcher;
import com.evtanix.android.component.curve.CurveTitle;
import com.evtanix.android.component.curve.IndicatorData;
import com.evtanix.android.component.curve.SeriesExtra;
import com.evtanix.android.component.curve.TechDefinition;
import com.evtanix.android.component.curve.TechRegistry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuoteServer implements CurveEventDispatcher.DataSource {
	private final Path dir = Paths.get("stubs", "quote");

	/** Header fields (code, market[, date]) then the columns. */
	private static final class Table {
		String[] header;
		double[][] columns;
	}

	private Table read(String name) {
		try {
			List<String> lines = Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8);
			Table table = new Table();
			table.header = lines.get(0).substring(2).split(",");
			List<String> rows = lines.subList(2, lines.size());
			table.columns = new double[rows.get(0).split(",").length][rows.size()];
			for (int r = 0; r < rows.size(); r++) {
				String[] cells = rows.get(r).split(",");
				for (int c = 0; c < cells.length; c++) {
					table.columns[c][r] = Double.parseDouble(cells[c]);
				}
			}
			return table;
		} catch (IOException e) {
			throw new IllegalStateException("quote data missing: " + dir.resolve(name), e);
		}
	}

	@Override
	public CurveData answer(CurveCtrlData req, long beforeX, int count, boolean isNew) {
		int techId = req.getTechId();
		boolean minute = AppConfig.isFenshi(req.getRid());
		Table table = read(minute ? "minute.csv" : "daily.csv");
		if (!table.header[0].equals(req.getParams().get("stockcode"))) {
			return new CurveData(isNew, techId, new CurveDataInfo(0, req.getAdjustType(), false), null, null, true);
		}
		double[] x = table.columns[0];
		int n = x.length;
		double[] close, volume;
		double[][] ohlc = null;
		if (minute) {
			long date = Long.parseLong(table.header[2]);
			x = new double[n];
			for (int i = 0; i < n; i++) {
				x[i] = date * 10000 + table.columns[0][i];
			}
			close = table.columns[1];
			volume = table.columns[2];
		} else {
			ohlc = new double[4][n];
			double last = table.columns[6][n - 1];
			for (int c = 0; c < 4; c++) {
				for (int i = 0; i < n; i++) {
					double scale = req.getAdjustType() == 10 ? table.columns[6][i] / last : 1;
					ohlc[c][i] = Math.round(table.columns[c + 1][i] * scale * 100) / 100.0;
				}
			}
			close = ohlc[3];
			volume = table.columns[5];
		}
		int from = 0;
		if (!minute && beforeX == 0) {
			String klineCount = req.getParams().get("klinecount");
			from = Math.max(0, n - (klineCount == null ? 60 : Integer.parseInt(klineCount)));
		} else if (!minute) {
			int first = 0;
			while (first < n - 1 && x[first] < beforeX) {
				first++;
			}
			from = Math.max(0, first - count);
		}
		CurveDataInfo info = new CurveDataInfo(n - from, req.getAdjustType(), TechRegistry.getDefinition(techId) != null);
		info.putSeries(1, slice(x, from), null);
		CurveTitle title;
		IndicatorData indicator = null;
		TechDefinition def = TechRegistry.getDefinition(techId);
		if (techId == 7101) {
			for (int c = 0; c < 3; c++) {
				info.putSeries(7 + c, slice(ohlc[c], from), null);
			}
			info.putSeries(11, slice(close, from), null);
			info.putSeries(12, slice(ma(close, 5), from), null);
			info.putSeries(13, slice(ma(close, 10), from), null);
			info.putSeries(36865, null, marks(table, from));
			title = new CurveTitle(req.getAdjustType() == 10 ? "日K 前复权" : "日K", 11);
			indicator = new IndicatorData(new String[] {"MA5", "MA10"}, new int[] {12, 13});
		} else if (techId == 7001 || techId == 7002) {
			double[] avg = new double[n];
			double amount = 0, shares = 0;
			for (int i = 0; i < n; i++) {
				amount += close[i] * volume[i];
				shares += volume[i];
				avg[i] = Math.round(amount / shares * 100) / 100.0;
			}
			info.putSeries(11, close, null);
			info.putSeries(12, avg, null);
			info.setPointCount(242);
			title = new CurveTitle("分时", 11, 12);
		} else if (techId == 7003 || techId == 7102) {
			info.putSeries(11, slice(volume, from), null);
			title = new CurveTitle("VOL", 11);
		} else if (techId == 7005) {
			info.putSeries(11, slice(ma(close, def.getInt("N1")), from), null);
			info.putSeries(12, slice(ma(close, def.getInt("N2")), from), null);
			title = new CurveTitle("MA", 11, 12);
		} else if (techId == 7006) {
			double[] dif = new double[n];
			double[] emaShort = ema(close, def.getInt("SHORT"));
			double[] emaLong = ema(close, def.getInt("LONG"));
			for (int i = 0; i < n; i++) {
				dif[i] = emaShort[i] - emaLong[i];
			}
			info.putSeries(11, slice(dif, from), null);
			info.putSeries(12, slice(ema(dif, def.getInt("MID")), from), null);
			title = new CurveTitle("MACD", 11, 12);
		} else {
			return new CurveData(isNew, techId, new CurveDataInfo(0, req.getAdjustType(), false), null, null, true);
		}
		return new CurveData(isNew, techId, info, title, indicator, from == 0);
	}

	private static double[] slice(double[] values, int from) {
		return Arrays.copyOfRange(values, from, values.length);
	}

	/** Moving average over the last days bars (over fewer at the start). */
	static double[] ma(double[] values, int days) {
		double[] out = new double[values.length];
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i] - (i >= days ? values[i - days] : 0);
			out[i] = sum / Math.min(i + 1, days);
		}
		return out;
	}

	static double[] ema(double[] values, int days) {
		double[] out = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = i == 0 ? values[0] : (2 * values[i] + (days - 1) * out[i - 1]) / (days + 1);
		}
		return out;
	}

	/** A mark on every bar from which the adjust factor changes: "除权" with the ratio. */
	private static SeriesExtra marks(Table table, int from) {
		List<Integer> dates = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		double[] factor = table.columns[6];
		for (int i = Math.max(1, from); i < factor.length; i++) {
			if (factor[i] != factor[i - 1]) {
				dates.add((int) table.columns[0][i]);
				names.add("除权 " + factor[i - 1] + "→" + factor[i] + "$");
			}
		}
		int[] indexes = new int[dates.size()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = dates.get(i);
		}
		return new SeriesExtra(indexes, names.toArray(new String[0]));
	}
}
