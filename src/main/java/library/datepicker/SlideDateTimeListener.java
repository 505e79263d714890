/*
 * Abstract callback that must handle a chosen Date; the cancel hook does nothing unless
 * overridden.
 */
package library.datepicker;

import java.util.Date;

public abstract class SlideDateTimeListener
{
	abstract public void onDateTimeSet(Date date);

	public void onDateTimeCancel()
	{
	}
}
