package com.neusoft.si.base.core;

public final class R
{
	private R()
	{
	}

	public final static class string
	{
		public static final int si_base_core_app_name = 0x7f0c005b;

		private string()
		{
		}
	}
}
