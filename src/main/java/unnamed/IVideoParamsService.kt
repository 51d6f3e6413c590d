package unnamed

/** The capture service as seen by those who only read its video parameters. */
interface IVideoParamsService
