/*
 * Lists the TCX course point types. Each pairs a numeric code with the display name that is
 * compared against a PointType element's text.
 */
package dalvatec.gps;

public class TCXDefinitions
{
	public enum CoursePointType
	{
		Generic(0, "Generic"),
		Summit(1, "Summit"),
		Valley(2, "Valley"),
		Water(3, "Water"),
		Food(4, "Food"),
		Danger(5, "Danger"),
		Left(6, "Left"),
		Right(7, "Right"),
		Straight(8, "Straight"),
		/**
		 * Names with spaces, such as "First Aid", must match the element text exactly.
		 */
		FirstAid(9, "First Aid"),
		Category4(10, "4th Category"),
		Category3(11, "3rd Category"),
		Category2(12, "2nd Category"),
		Category1(13, "1st Category"),
		CategoryHors(14, "Hors Category"),
		Sprint(15, "Sprint");

		private final int value;
		private final String name;

		private CoursePointType()
		{
			value = 0;
			name = "Generic";
		}

		private CoursePointType(int value, String name)
		{
			this.value = value;
			this.name = name;
		}

		public int getValue()
		{
			return this.value;
		}

		public String getName()
		{
			return this.name;
		}
	}
}
